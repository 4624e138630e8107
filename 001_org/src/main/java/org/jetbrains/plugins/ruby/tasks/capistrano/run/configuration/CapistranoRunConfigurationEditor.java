/*
 * Edits a Capistrano run configuration by placing the task, arguments and stage panel above the
 * common Ruby run settings panel. The offered stages are the names of the .rb scripts in the
 * project's config/deploy folder, read once when the editor is built. Reset and apply copy the
 * Capistrano values through the shared params interface, with this editor as one side of the copy,
 * and then hand the configuration to the common editor. Trace is always reported off here, and
 * setting it is ignored.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.tasks.capistrano.actions.CapistranoStagedActionPanel;

/**
 * Edits a Capistrano run configuration: the task, its arguments and the stage (offering the stages of the
 * project's config/deploy folder), then the common Ruby run settings.
 */
public class CapistranoRunConfigurationEditor extends SettingsEditor<CapistranoRunConfiguration> implements CapistranoRunConfigurationParams {
  private final CapistranoStagedActionPanel myActionPanel;
  private final RubyCommonRunParamsEditor myCommonParamsEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public CapistranoRunConfigurationEditor(@NotNull final Project project, @NotNull final CapistranoRunConfiguration configuration) {
    // Stages are read only here, so scripts added to config/deploy later appear only in an editor
    // built afterwards.
    myActionPanel = new CapistranoStagedActionPanel(findStages(project));
    myCommonParamsEditor = new RubyCommonRunParamsEditor(configuration);
    myPanel.add(myActionPanel, BorderLayout.NORTH);
    myPanel.add(myCommonParamsEditor.getMainPanel(), BorderLayout.CENTER);
  }

  /**
   * The stages the project deploys to: the scripts of its config/deploy folder.
   */
  @NotNull
  private static String[] findStages(@NotNull final Project project) {
    final List<String> stages = new ArrayList<String>();
    final VirtualFile baseDir = project.getBaseDir();
    // With no base folder or no config/deploy folder the array is empty and the combo offers only
    // the default entry; staging.rb and production.rb there give "staging" and "production" in
    // getChildren order.
    final VirtualFile deploy = baseDir != null ? baseDir.findFileByRelativePath("config/deploy") : null;
    if (deploy != null) {
      for (VirtualFile child : deploy.getChildren()) {
        // Only children with the rb extension count; every other entry is skipped.
        if ("rb".equals(child.getExtension())) stages.add(child.getNameWithoutExtension());
      }
    }
    return stages.toArray(new String[stages.size()]);
  }

  @Override
  protected void resetEditorFrom(final CapistranoRunConfiguration configuration) {
    // The configuration is the source and this editor the target, so the panel fields are filled
    // from the saved values.
    CapistranoRunConfiguration.copyParams(configuration, this);
    myCommonParamsEditor.resetEditorFrom(configuration);
  }

  @Override
  protected void applyEditorTo(final CapistranoRunConfiguration configuration) throws ConfigurationException {
    // The opposite direction: the editor's trimmed field values go into the configuration before
    // the common settings are applied.
    CapistranoRunConfiguration.copyParams(this, configuration);
    myCommonParamsEditor.applyEditorTo(configuration);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myPanel;
  }

  public String getTaskName() {
    return myActionPanel.getTaskName();
  }

  public void setTaskName(@Nullable final String taskName) {
    myActionPanel.setTaskName(taskName);
  }

  public String getTaskArgs() {
    return myActionPanel.getTaskArgs();
  }

  public void setTaskArgs(@Nullable final String taskArgs) {
    myActionPanel.setTaskArgs(taskArgs);
  }

  public String getStage() {
    return myActionPanel.getStage();
  }

  public void setStage(@Nullable final String stage) {
    myActionPanel.setStage(stage);
  }

  /**
   * Capistrano runs of this editor never trace.
   */
  public boolean isOptionTraceEnabled() {
    // Always false; setOptionTrace below ignores its argument.
    return false;
  }

  public void setOptionTrace(final boolean optionTrace) {
  }
}
