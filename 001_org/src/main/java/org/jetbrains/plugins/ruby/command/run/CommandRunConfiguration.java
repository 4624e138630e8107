/*
 * Holds a gem command name and its arguments, resolves the command to a script file, checks it,
 * and builds the command line that runs that script with the configuration's interpreter.
 * findCommandScript is used both by validation and by the command-line state, so a script that is
 * gone by launch time is reported again there. The command and its arguments are stored as options
 * of the configuration element, next to the base class's settings.
 */
package org.jetbrains.plugins.ruby.command.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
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
 * Runs a command that a gem installs (rake, rspec, bundle...) with its arguments, through the configuration's
 * interpreter. The command's script is looked up beside the interpreter, then on the PATH.
 */
public class CommandRunConfiguration extends AbstractRubyRunConfiguration<CommandRunConfiguration> {
  @NonNls private static final String COMMAND = "COMMAND";
  @NonNls private static final String COMMAND_ARGS = "COMMAND_ARGS";
  @NonNls private static final String COMMAND_GROUP_ID = "gem.command";

  /**
   * Both fields are never null, because the setters turn null into an empty string.
   */
  private String myCommand = "";
  private String myCommandArgs = "";

  public CommandRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory);
  }

  @NotNull
  public String getCommand() {
    return myCommand;
  }

  public void setCommand(@Nullable final String command) {
    // The command is trimmed so that a stray space typed in the editor doesn't make the file
    // lookups miss; the arguments are kept as typed.
    myCommand = StringUtil.notNullize(command).trim();
  }

  @NotNull
  public String getCommandArgs() {
    return myCommandArgs;
  }

  public void setCommandArgs(@Nullable final String commandArgs) {
    myCommandArgs = StringUtil.notNullize(commandArgs);
  }

  /**
   * The script of the command: the command itself when given as a path, else the file of that name beside
   * the interpreter or in a folder of the PATH; null if there is none.
   */
  @Nullable
  public String findCommandScript() {
    // An empty command has no script; validation reports it with its own message before it checks
    // this result.
    if (myCommand.isEmpty()) return null;
    final File command = new File(myCommand);
    // An absolute command is used only if it names an existing file, and no search is made for it;
    // for example, "/usr/bin/rake" is returned if that file exists, else null.
    if (command.isAbsolute()) {
      return command.isFile() ? command.getPath() : null;
    }
    final Sdk sdk = getSdk();
    if (sdk != null && sdk.getHomePath() != null) {
      // The file is looked for in the parent folder of the SDK home path; for example, home
      // "/opt/ruby/bin/ruby" and command "rake" give "/opt/ruby/bin/rake".
      final File besideInterpreter = new File(new File(sdk.getHomePath()).getParentFile(), myCommand);
      if (besideInterpreter.isFile()) return besideInterpreter.getPath();
    }
    final String path = System.getenv("PATH");
    if (path != null) {
      // PATH folders are tried in order and the first one holding the file wins; a relative
      // command such as "bin/rake" is resolved against each folder as well.
      for (String dir : path.split(File.pathSeparator)) {
        final File file = new File(dir, myCommand);
        if (file.isFile()) return file.getPath();
      }
    }
    return null;
  }

  @Override
  protected SettingsEditor<CommandRunConfiguration> createConfigurationEditor() {
    return new CommandRunConfigurationEditor();
  }

  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    // The checks run in order (SDK, empty command, script lookup, working directory), so the
    // message given is the first problem found.
    RunConfigurationUtil.inspectSDK(this, isExecution);
    if (myCommand.isEmpty()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.gem.command.not.specified"), isExecution);
    }
    if (findCommandScript() == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.gem.command.not.found", myCommand), isExecution);
    }
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment env) {
    return new RubyAbstractCommandLineState(this, env, false) {
      @Override
      protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
        // The script is looked up again at launch, since the file may have gone away after
        // validation.
        final String script = findCommandScript();
        if (script == null) {
          throw new ExecutionException(RBundle.message("run.configuration.gem.command.not.found", myCommand));
        }
        final RubyCommandLineData data = createDefaultCommandLine(getConfig(), getRunnerId());
        //noinspection ConstantConditions
        final ParamsGroup group = addExecutionScriptGroup(COMMAND_GROUP_ID, data, data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY), script);
        // The command's arguments go into the script's own parameter group, after the script path.
        addParams(group, myCommandArgs);
        return data;
      }
    };
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    // Going through the setters gives stored values the same null handling and trimming as values
    // typed in the editor.
    setCommand(readOption(element, COMMAND));
    setCommandArgs(readOption(element, COMMAND_ARGS));
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    writeOption(element, COMMAND, myCommand);
    writeOption(element, COMMAND_ARGS, myCommandArgs);
    super.writeExternal(element);
    // This runs last so that it covers every option written, both the command's and the base
    // class's.
    collapsePathsRecursively(element);
  }
}
