/*
 * Turns a Spork server run configuration into the command line that launches it and into console
 * filters for its output. createRunCommandLine starts from the default Ruby command line, adds the
 * configured script as its own parameter group, then appends a framework keyword and the user's
 * script arguments, in that order. createConsoleMessageFilters extends the inherited filters with
 * ones built from the project, the SDK and the script's parent directory.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class SporkServerRunCommandLineState extends RubyAbstractCommandLineState {
  private static final Logger LOG = Logger.getInstance(SporkServerRunCommandLineState.class.getName());

  @NonNls
  private static final String SCRIPT_GROUP_ID = "ruby.spork.run.script";

  public SporkServerRunCommandLineState(@NotNull SporkServerRunConfiguration config,
                                        @NotNull ExecutionEnvironment env) {
    super(config, env, false);
  }

  public SporkServerRunConfiguration getConfig() {
    return (SporkServerRunConfiguration)super.getConfig();
  }

  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final SporkServerRunConfiguration config = getConfig();

    RubyCommandLineData data = createDefaultCommandLine(config, getRunnerId());

    GeneralCommandLine cmdLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    // The default command line must carry a GeneralCommandLine under COMMAND_LINE_KEY, since the
    // script group is attached to it.
    LOG.assertTrue(cmdLine != null);

    ParamsGroup script = addExecutionScriptGroup(SCRIPT_GROUP_ID, data, cmdLine, config.getScriptPath());

    final SupportedTestFramework framework = config.getTestFramework();

    final Sdk sdk = config.getSdk();
    assert sdk != null;

    // The keyword passed to the script follows the framework, e.g. RSPEC adds "rspec"; SHOULDA or
    // any other value aborts the launch with an ExecutionException.
    switch (framework) {
      case CUCUMBER:
        script.addParameter("cucumber");
        break;
      case RSPEC:
        script.addParameter("rspec");
        break;
      case TEST_UNIT:
        script.addParameter("testunit");
        break;
      default:
        throw new ExecutionException("Unexpected framework: " + framework.name());
    }

    // User arguments come after the framework keyword, so the script receives them as trailing
    // parameters.
    addParams(script, config.getScriptArgs());

    return data;
  }

  @Override
  public List<Filter> createConsoleMessageFilters() {
    List<Filter> filters = super.createConsoleMessageFilters();
    final SporkServerRunConfiguration config = getConfig();
    addConsoleFilters(filters,
      config.getProject(), config.getSdk(),
      VfsUtil.getParentDir(config.getScriptPath()));
    return filters;
  }
}
