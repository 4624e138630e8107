/*
 * Holds an IRB run configuration's settings: the script path, the script arguments and a
 * Rails-console flag. It links them to the editor, the command line state and XML persistence. The
 * script path is stored in system-independent form, and the arguments are never null. Reading and
 * writing run the base class first and then the IRB externalizer; after writing, paths in the
 * element are collapsed. validateConfiguration checks the SDK, then the script file, then the
 * working directory.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public final class IrbRunConfiguration extends AbstractRubyRunConfiguration<IrbRunConfiguration> implements IrbRunConfigurationParams {
  /**
   * Both strings start empty, and the setters replace null, which lets the getters promise a
   * non-null result.
   */
  private String myScriptPath = "";
  private String myScriptArgs = "";
  private boolean myRailsConsole;

  public IrbRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory);
  }

  /**
   * Identifier that this class returns to the base class for its serialization.
   */
  protected String getSerializationId() {
    return "IRB_RUN_CONFIG";
  }

  protected SettingsEditor<IrbRunConfiguration> createConfigurationEditor() {
    return new IrbRunConfigurationEditor(getProject(), this);
  }

  /**
   * The checks run in this order, so a missing SDK is reported before any problem with the script
   * or the working directory.
   */
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    RunConfigurationUtil.inspectSDK(this, isExecution);
    checkScriptFile(isExecution);
    RunConfigurationUtil.inspectWorkingDirectory(true, this, isExecution);
  }

  protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException {
    return new IrbRunCommandLineState(this, env);
  }

  @NotNull
  public String getScriptPath() {
    return myScriptPath;
  }

  public void setScriptPath(@Nullable final String scriptPath) {
    // The base helper normalizes the path, so a path entered with backslashes is stored with
    // forward slashes.
    myScriptPath = asSysIndependentPath(scriptPath);
  }

  @NotNull
  public String getScriptArgs() {
    return myScriptArgs;
  }

  public void setScriptArgs(@Nullable final String scriptArgs) {
    // A null value becomes "", which keeps getScriptArgs non-null.
    myScriptArgs = StringUtil.notNullize(scriptArgs);
  }

  public boolean isRailsConsole() {
    return myRailsConsole;
  }

  @Override
  public void setRailsConsole(boolean isRailsConsole) {
    myRailsConsole = isRailsConsole;
  }

  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    // The base settings are read first; the externalizer then sets the script path, the arguments
    // and the Rails flag from the same element.
    IrbRunConfigurationExternalizer.getInstance().readExternal(this, element);
  }

  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    IrbRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    // Runs after both writers, so it also covers the script path the externalizer just wrote.
    collapsePathsRecursively(element);
  }

  /**
   * Makes three checks: the path is not empty, the file exists, and it is a regular file. For
   * example, an existing directory passes the second check but fails isFile. isExecution is passed
   * on to the helper with each message.
   */
  private void checkScriptFile(final boolean isExecution) throws Exception {
    final String scriptPath = getScriptPath();
    if (StringUtil.isEmpty(scriptPath)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("irb.run.configuration.script.not.specified"), isExecution);
    }

    final File scriptFile = new File(scriptPath);
    if (!scriptFile.exists()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("irb.run.configuration.script.not.exists"), isExecution);
    }

    if (!scriptFile.isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("irb.run.configuration.script.is.not.file"), isExecution);
    }
  }

  /**
   * Copies only the path and the arguments, never the Rails-console flag, so moving values between
   * the editor and the configuration leaves that flag alone.
   */
  public static void copyParams(final IrbRunConfigurationParams source, final IrbRunConfigurationParams target) {
    target.setScriptPath(source.getScriptPath());
    target.setScriptArgs(source.getScriptArgs());
  }

}
