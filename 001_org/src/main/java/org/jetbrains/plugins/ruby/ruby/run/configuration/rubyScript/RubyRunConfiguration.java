/*
 * Holds a Ruby script configuration's script path and script arguments. It checks them before a
 * run, builds the command line from them, and saves and loads them as options of the
 * configuration's XML element. The editor and readExternal both store values through the setters.
 * The command-line state reads the fields only when the run's command line is built.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

/**
 * Runs a Ruby script with its arguments: interpreter, interpreter arguments, script, script arguments.
 */
public class RubyRunConfiguration extends AbstractRubyRunConfiguration<RubyRunConfiguration> {
  /**
   * Option names under which the script path and arguments are saved; renaming them stops
   * configurations already saved from reading back.
   */
  @NonNls private static final String SCRIPT_PATH = "SCRIPT_PATH";
  @NonNls private static final String SCRIPT_ARGS = "SCRIPT_ARGS";
  /**
   * Id of the parameter group that takes the script path and, after it, the script arguments.
   */
  @NonNls private static final String SCRIPT_GROUP_ID = "ruby.script";

  private String myScriptPath = "";
  private String myScriptArgs = "";

  public RubyRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory);
  }

  @NotNull
  public String getScriptPath() {
    return myScriptPath;
  }

  public void setScriptPath(@Nullable final String scriptPath) {
    myScriptPath = asSysIndependentPath(scriptPath);
  }

  @NotNull
  public String getScriptArgs() {
    return myScriptArgs;
  }

  public void setScriptArgs(@Nullable final String scriptArgs) {
    // A null, e.g. an option absent from the saved element, is stored as "" so the field is never
    // null.
    myScriptArgs = StringUtil.notNullize(scriptArgs);
  }

  @Override
  protected SettingsEditor<RubyRunConfiguration> createConfigurationEditor() {
    return new RubyRunConfigurationEditor();
  }

  /**
   * SDK first, then the script (given, existing, a file), then the working directory.
   */
  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    RunConfigurationUtil.inspectSDK(this, isExecution);
    // A blank path is reported as not specified here, before resolve would turn it into the
    // working directory itself.
    if (StringUtil.isEmptyOrSpaces(myScriptPath)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.script.not.specified"), isExecution);
    }
    final File script = resolve(myScriptPath);
    if (!script.isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.script.not.exists", myScriptPath), isExecution);
    }
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
  }

  /**
   * A relative script path is taken from the working directory the script runs in.
   */
  @NotNull
  private File resolve(@NotNull final String path) {
    // With a blank working directory a relative path stays relative, so isFile checks it against
    // the IDE process's own current folder. Example: "bin/app.rb" with working directory "/home/p"
    // gives "/home/p/bin/app.rb"; "/tmp/a.rb" is kept as it is.
    final File file = new File(path);
    return file.isAbsolute() || StringUtil.isEmptyOrSpaces(getWorkingDirectory()) ? file : new File(getWorkingDirectory(), path);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment env) {
    // The anonymous state reads myScriptPath and myScriptArgs through the enclosing instance when
    // createRunCommandLine runs, so edits made after the state is created still reach the command
    // line.
    return new RubyAbstractCommandLineState(this, env, false) {
      @Override
      protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
        final RubyCommandLineData data = createDefaultCommandLine(getConfig(), getRunnerId());
        //noinspection ConstantConditions
        final ParamsGroup group = addExecutionScriptGroup(SCRIPT_GROUP_ID, data, data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY), myScriptPath);
        addParams(group, myScriptArgs);
        return data;
      }
    };
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    // Goes through the setters so loaded values are normalised the same way as values typed in the
    // editor.
    setScriptPath(readOption(element, SCRIPT_PATH));
    setScriptArgs(readOption(element, SCRIPT_ARGS));
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    writeOption(element, SCRIPT_PATH, myScriptPath);
    writeOption(element, SCRIPT_ARGS, myScriptArgs);
    super.writeExternal(element);
    // Runs after super.writeExternal so it covers the options written above and those the
    // superclass wrote.
    collapsePathsRecursively(element);
  }
}
