/*
 * Holds the settings of a Spork server run configuration: script path, script arguments and test
 * framework, which start as an empty path, no arguments and RSpec. It supplies the settings editor
 * and the command-line state used to launch, checks the SDK, the script file and the working
 * directory, and persists its fields through SporkServerRunConfigurationExternalizer on top of the
 * inherited serialization. copyParams moves the three settings between any two holders of the
 * params interface.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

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
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class SporkServerRunConfiguration extends AbstractRubyRunConfiguration<SporkServerRunConfiguration>
  implements SporkServerRunConfigurationParams {

  private String scriptPath = "";
  private String scriptArgs = "";
  private SupportedTestFramework testFramework = SupportedTestFramework.RSPEC;

  public SporkServerRunConfiguration(Project project, ConfigurationFactory configFactory) {
    super(project, configFactory);
  }

  protected String getSerializationId() {
    return "SPORK_RUN_CONFIG";
  }

  @Override
  public SupportedTestFramework getTestFramework() {
    return testFramework;
  }

  @Override
  public void setTestFramework(@NotNull SupportedTestFramework testFramework) {
    this.testFramework = testFramework;
  }

  /**
   * Copies through the setters, so the target's own setter rules apply, such as path conversion
   * and null-to-empty arguments here.
   */
  public static void copyParams(SporkServerRunConfigurationParams source,
                                SporkServerRunConfigurationParams target) {
    target.setScriptPath(source.getScriptPath());
    target.setScriptArgs(source.getScriptArgs());
    target.setTestFramework(source.getTestFramework());
  }

  public String getScriptPath() {
    return scriptPath;
  }

  public void setScriptPath(String scriptPath) {
    // The path is stored as asSysIndependentPath returns it, and that stored form is what
    // inspectScript later opens.
    this.scriptPath = asSysIndependentPath(scriptPath);
  }

  @NotNull
  protected SettingsEditor<SporkServerRunConfiguration> createConfigurationEditor() {
    return new SporkServerRunConfigurationEditor(getProject(), this);
  }

  protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException {
    return new SporkServerRunCommandLineState(this, env);
  }

  /**
   * Checks run in the order SDK, script, working directory, each receiving the same checkOnly
   * flag.
   */
  protected void validateConfiguration(boolean checkOnly) throws Exception {
    RunConfigurationUtil.inspectSDK(this, checkOnly);
    inspectScript(checkOnly);
    inspectWorkingDir(checkOnly);
  }

  protected void inspectWorkingDir(boolean checkOnly) throws Exception {
    RunConfigurationUtil.inspectWorkingDirectory(false, this, checkOnly);
  }

  /**
   * Each failing check goes to throwExecutionOrRuntimeException together with checkOnly; an empty
   * path, a path that does not exist and a path that is not a regular file each get their own
   * message.
   */
  protected  void inspectScript(boolean checkOnly) throws Exception {
    final String scriptName = getScriptPath();
    if (StringUtil.isEmpty(scriptName)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("spork.server.run.configuration.script.not.specified"), checkOnly);
    }
    final File scriptFile = new File(scriptName);
    if (!scriptFile.exists()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("spork.server.run.configuration.script.not.exists"), checkOnly);
    }
    if (!scriptFile.isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("spork.server.run.configuration.script.is.not.file"), checkOnly);
    }
  }

  public String getScriptArgs() {
    return scriptArgs;
  }

  public void setScriptArgs(String scriptArgs) {
    // A null argument string is stored as "", so this setter never stores null.
    this.scriptArgs = StringUtil.notNullize(scriptArgs);
  }

  public void readExternal(@NotNull Element element) throws InvalidDataException {
    // The inherited state is read first, then the Spork fields on top of it.
    super.readExternal(element);
    SporkServerRunConfigurationExternalizer.getInstance().readExternal(this, element);
  }

  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    SporkServerRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    // Path collapsing runs last so it also covers the elements the externalizer has just written.
    collapsePathsRecursively(element);
  }
}
