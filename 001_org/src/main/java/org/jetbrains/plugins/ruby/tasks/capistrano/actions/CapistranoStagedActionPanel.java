/*
 * Builds a three-row form for a Capistrano run: a task name field, an arguments field and an
 * editable stage combo whose first entry is the default-stage marker, followed by the given stages
 * in order. Getters trim what the user typed. The stage is read from the combo's editor, so a
 * typed stage that is not in the list is returned as well.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.actions;

import com.intellij.openapi.ui.LabeledComponent;

import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * The fields of a Capistrano task run: the task, its arguments and the stage (the deployment target, one of
 * config/deploy/STAGE.rb, or the default stage when none is named).
 */
public class CapistranoStagedActionPanel extends JPanel {
  /**
   * Shown as the combo's first entry and used for an unnamed stage; setStage maps null or "" to
   * it.
   */
  @NonNls public static final String DEFAULT_STAGE = "<default>";

  private final JTextField myTaskName = new JTextField();
  private final JTextField myTaskArgs = new JTextField();
  private final JComboBox<String> myStage = new JComboBox<String>();

  public CapistranoStagedActionPanel(@NotNull final String... stages) {
    // One row per labelled field; GridLayout gives each row the same height.
    super(new GridLayout(3, 1));
    myStage.setEditable(true);
    myStage.addItem(DEFAULT_STAGE);
    for (String stage : stages) {
      myStage.addItem(stage);
    }
    add(labeled(myTaskName, RBundle.message("run.configuration.capistrano.task.label")));
    add(labeled(myTaskArgs, RBundle.message("run.configuration.capistrano.task.args.label")));
    add(labeled(myStage, RBundle.message("run.configuration.capistrano.stage.label")));
  }

  @NotNull
  private static LabeledComponent<JComponent> labeled(@NotNull final JComponent component, @NotNull final String text) {
    final LabeledComponent<JComponent> labeled = new LabeledComponent<JComponent>();
    labeled.setComponent(component);
    labeled.setText(text);
    // "West" places each label to the left of its field.
    labeled.setLabelLocation("West");
    return labeled;
  }

  public String getTaskName() {
    return myTaskName.getText().trim();
  }

  public void setTaskName(final String taskName) {
    myTaskName.setText(taskName);
  }

  public String getTaskArgs() {
    return myTaskArgs.getText().trim();
  }

  public void setTaskArgs(final String taskArgs) {
    myTaskArgs.setText(taskArgs);
  }

  public String getStage() {
    // The editor item holds the text in the editable combo's field, so a stage typed but not
    // picked from the list is still read.
    final Object stage = myStage.getEditor().getItem();
    return stage != null ? stage.toString().trim() : DEFAULT_STAGE;
  }

  public void setStage(final String stage) {
    // Null or empty selects the marker, so getStage then returns "<default>" rather than an empty
    // string.
    myStage.setSelectedItem(stage == null || stage.isEmpty() ? DEFAULT_STAGE : stage);
  }
}
