package org.jetbrains.plugins.ruby.ruby.compiler;

import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc.JRubyCompileBeforeRunTask;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * The command line of jrubyc, which compiles a Ruby script to Java class files.
 */
public class JRubyCompilerUtil {
  @NonNls private static final String JRUBYC = "jrubyc";

  private JRubyCompilerUtil() {
  }

  /**
   * The configuration's JRuby runs jrubyc ("jruby -J-XmxHEAPm -S jrubyc -t TARGET OPTIONS SCRIPT") on its script,
   * in its working directory; no heap limit when the heap size is not a number, and jrubyc's own target (beside
   * the script) when none is given.
   */
  @NotNull
  public static RubyCommandLine createJRubyCompilerCommandLine(@NotNull final Runner runner,
                                                               @NotNull final RubyRunConfiguration configuration,
                                                               @NotNull final JRubyCompileBeforeRunTask task) {
    final Sdk sdk = configuration.getSdk();
    assert sdk != null : "the compiler runs with the configuration's JRuby";
    final RubyCommandLine commandLine = new RubyCommandLine(runner, false);
    commandLine.setExePath(RubySdkUtil.getRubySdkAdditionalData(sdk).getInterpreterPath(sdk));
    if (!StringUtil.isEmpty(configuration.getWorkingDirectory())) {
      commandLine.setWorkDirectory(configuration.getWorkingDirectory());
    }
    final String heapSize = StringUtil.notNullize(task.getHeapSize()).trim();
    if (heapSize.matches("\\d+")) {
      commandLine.addParameter("-J-Xmx" + heapSize + "m");
    }
    commandLine.addParameters("-S", JRUBYC);
    if (!StringUtil.isEmpty(task.getTargetPath())) {
      commandLine.addParameters("-t", task.getTargetPath());
    }
    commandLine.addParameters(ParametersList.parse(StringUtil.notNullize(task.getAdditionalOptions())));
    commandLine.addParameter(configuration.getScriptPath());
    return commandLine;
  }
}
