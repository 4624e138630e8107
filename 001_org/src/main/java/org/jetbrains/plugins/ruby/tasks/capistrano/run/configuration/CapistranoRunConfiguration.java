/*
 * Holds the settings of a Capistrano run: task name, task arguments and stage, each kept as a
 * non-null string. It validates that a task is named and that the Capistrano executable can be
 * located, persists the settings through the Capistrano externalizer after the inherited ones, and
 * creates CapistranoRunCommandLineState to launch. getStage hides the default stage as an empty
 * string, so neither the command line nor copyParams carries it forward.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.actions.CapistranoStagedActionPanel;
import org.jetbrains.plugins.ruby.tasks.capistrano.run.CapistranoRunCommandLineState;

public class CapistranoRunConfiguration extends AbstractRubyRunConfiguration<CapistranoRunConfiguration> implements CapistranoRunConfigurationParams {
  public static final String CAPISTRANO_RUN_CONFIGURATION = "CAPISTRANO_RUN_CONFIGURATION";
  /**
   * These three fields start empty and are assigned only through null-normalising setters, so the
   * getters never return null.
   */
  private String taskName = "";
  private String taskArgs = "";

  private String stage = "";

  protected CapistranoRunConfiguration(final Project project_, final ConfigurationFactory configurationFactory) {
    super(project_, configurationFactory);
    // Every new configuration starts with the Ruby arguments built from
    // RubyUtil.SYNC_IO_ARGUMENTS.
    setRubyArgs(RunConfigurationUtil.collectArguments(RubyUtil.SYNC_IO_ARGUMENTS));
  }

  @Override
  protected String getSerializationId() {
    return CAPISTRANO_RUN_CONFIGURATION;
  }

  @Override
  protected SettingsEditor<CapistranoRunConfiguration> createConfigurationEditor() {
    return new CapistranoRunConfigurationEditor(getProject(), this);
  }

  @Override
  protected void validateConfiguration(final boolean silently) throws Exception {
    checkTaskName(silently);

    checkCapistranoInstalled(silently);
  }


  private void checkCapistranoInstalled(final boolean silently) throws Exception {
    // Uses the same lookup as the command line builder, so a configuration that passes here gets
    // the Capistrano script added at launch.
    final String capistranoExecutable = CapistranoUtil.getCapistranoExecutable(getSdk(), getModule());
    if (capistranoExecutable == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.capistrano.error.capistrano.gem"), silently);
    }
  }

  private void checkTaskName(final boolean silently) throws Exception {
    if (taskName.isEmpty()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.capistrano.error.taskname"), silently);
    }
  }

  public void readExternal(@NotNull final Element element_) throws InvalidDataException {
    super.readExternal(element_);
    CapistranoRunConfigurationExternalizer.getInstance().readExternal(this, element_);
  }

  public void writeExternal(@NotNull final Element element_) throws WriteExternalException {
    // The inherited settings are written before the Capistrano ones, and paths are collapsed last
    // so the Capistrano elements are covered too.
    super.writeExternal(element_);

    final CapistranoRunConfigurationExternalizer ext = CapistranoRunConfigurationExternalizer.getInstance();
    ext.writeExternal(this, element_);
    collapsePathsRecursively(element_);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment env) throws ExecutionException {
    return new CapistranoRunCommandLineState(this, env);
  }

  public String getTaskName() {
    return taskName;
  }

  public String getTaskArgs() {
    return taskArgs;
  }

  public void setTaskName(@Nullable final String taskName_) {
    taskName = StringUtil.notNullize(taskName_);
  }

  public void setTaskArgs(@Nullable final String taskArgs) {
    this.taskArgs = StringUtil.notNullize(taskArgs);
  }



  public boolean isOptionTraceEnabled() {
    return false;
  }

  public void setOptionTrace(final boolean optionTrace) {
  }

  public void setStage(@Nullable final String stage_) {
    stage = stage_ != null ? stage_ : "";
  }

  public String getStage() {
    // Reporting the default stage as "" keeps the command line from adding a stage argument for
    // it, since only non-empty stages are passed.
    return stage.equals(CapistranoStagedActionPanel.DEFAULT_STAGE) ? "" : stage;
  }

  /**
   * Copies through the params interface; since getStage turns the default stage into "", a source
   * set to CapistranoStagedActionPanel.DEFAULT_STAGE leaves the target with an empty stage.
   */
  public static void copyParams(final CapistranoRunConfigurationParams from_, final CapistranoRunConfigurationParams to_) {
    to_.setTaskName(from_.getTaskName());
    to_.setTaskArgs(from_.getTaskArgs());
    to_.setStage(from_.getStage());

    to_.setOptionTrace(from_.isOptionTraceEnabled());

  }

}
