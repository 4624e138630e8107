/*
 * Builds a one-row panel holding a labelled, auto-completing text field for a rake task command.
 * Construction runs buildPanel, which first calls initTaskNameComponent to get the field and its
 * task list provider from the rake editor helper, and loads the tasks for the given module. It
 * then lays the labelled field out in a single grid cell. The constructor then fills in the
 * initial command, and getTaskFullCmd later reads the field back.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationEditor;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class RakeBeforeRunSettingsPanel implements PanelWithAnchor, Disposable {
  private LabeledComponent<TextFieldWithAutoCompletion> taskNameComponent;
  private JPanel contentPane;
  private JComponent anchor;
  private TextFieldWithAutoCompletion commandField;
  private @NotNull Project project;
  private @Nullable Module module;
  private TextFieldWithAutoCompletionListProvider<RakeTask> taskNameProvider;

  public RakeBeforeRunSettingsPanel(@NotNull Project project, @Nullable Module module, @Nullable String initialCommand) {
    this.project = project;
    // buildPanel() offers the module's tasks, and creates commandField, which must exist before the initial text is set.
    this.module = module;
    buildPanel();
    // A null or empty initial command leaves the field as the helper created it.
    if (!StringUtil.isEmpty(initialCommand))
      commandField.setText(initialCommand);
  }

  public String getTaskFullCmd() {
    // Surrounding whitespace is dropped, so "  db:migrate " gives "db:migrate" and a blank field
    // gives "".
    return commandField.getText().trim();
  }

  private void initTaskNameComponent() {
    // The helper returns only the labelled component, so these Refs act as out-parameters for the
    // inner text field and its completion provider.
    Ref<TextFieldWithAutoCompletion<String>> commandFieldRef = new Ref<TextFieldWithAutoCompletion<String>>();
    Ref<TextFieldWithAutoCompletionListProvider<RakeTask>> rakeTaskProviderRef = new Ref<TextFieldWithAutoCompletionListProvider<RakeTask>>();
    taskNameComponent = RakeRunConfigurationEditor.createRakeTaskNamesComponent(project, commandFieldRef, rakeTaskProviderRef);
    taskNameProvider = rakeTaskProviderRef.get();
    commandField = commandFieldRef.get();

    // This needs the provider already taken from its Ref, and the nullable module is passed on
    // unchanged.
    RakeRunConfigurationEditor.updateTasksListOnModuleChanged(this.module, taskNameProvider);
  }

  public JPanel getContentPane() {
    return contentPane;
  }

  @Override
  public JComponent getAnchor() {
    return anchor;
  }

  @Override
  public void setAnchor(@Nullable JComponent anchor) {
    this.anchor = anchor;
    // The anchor is forwarded to the labelled component so its label can line up with labels in
    // other panels sharing the same anchor.
    taskNameComponent.setAnchor(anchor);
  }

  public JComponent getPreferredFocusedComponent() {
    // The command field gets the focus, so the user can type a task name as soon as the dialog
    // opens.
    return commandField;
  }

  @Override
  public void dispose() {
  }

  private void buildPanel() {
    initTaskNameComponent();
    contentPane = new JPanel();
    // One row and one column, no insets, and -1 gaps, which leave the spacing to the layout's
    // defaults.
    contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final LabeledComponent<TextFieldWithAutoCompletion> labeledComponent = taskNameComponent;
    labeledComponent.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.rake.task.name"));
    // "West" places the label to the left of the text field.
    labeledComponent.setLabelLocation("West");
    // The preferred width is 350 and the height of -1 is left unset; the field stretches
    // horizontally when the dialog is resized.
    contentPane.add(labeledComponent, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(350, -1), null, null));
  } 

}
