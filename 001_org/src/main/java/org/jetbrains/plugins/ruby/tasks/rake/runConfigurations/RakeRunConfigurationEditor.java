/*
 * Builds the Rake run configuration form as one vertical column: the task name and argument
 * fields, three rake option checkboxes, one checkbox per test framework, and then the common Ruby
 * panel. Resetting and applying first copy the rake settings between the configuration and this
 * editor, then let the common editor handle its own settings. Two static helpers serve other
 * forms. One builds a task-name field that completes task names. The other refills that field's
 * suggestions with the runnable tasks of a module's rake task tree, found by walking the tree
 * recursively.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Editor for the Rake run configuration: the task, its arguments, rake's options and the test frameworks whose
 * results the test runner shows, then the common Ruby settings. It also serves as the params object: copyParams
 * reads and writes the form through the getters and setters below.
 */
public class RakeRunConfigurationEditor extends SettingsEditor<RakeRunConfiguration> implements RakeRunConfigurationParams {
  private final JPanel myContentPane = new JPanel();
  private final JTextField myTaskNameField;
  private final JTextField myTaskArgsField;
  private final JCheckBox myTraceCheckBox = new JCheckBox(RBundle.message("run.configuration.rake.option.trace"));
  private final JCheckBox myDryrunCheckBox = new JCheckBox(RBundle.message("run.configuration.rake.option.dryrun"));
  private final JCheckBox myPrereqsCheckBox = new JCheckBox(RBundle.message("run.configuration.rake.option.prereqs"));
  /**
   * An EnumMap iterates in enum declaration order, so getAttachedTestFrameworks returns frameworks
   * in that order whatever order the boxes were ticked in.
   */
  private final Map<SupportedTestFramework, JCheckBox> myFrameworkCheckBoxes =
    new EnumMap<SupportedTestFramework, JCheckBox>(SupportedTestFramework.class);
  /**
   * Handles the settings shared by all Ruby configurations; it is reset and applied right after
   * the rake settings.
   */
  private final RubyCommonRunParamsEditor commonParamsEditor;

  public RakeRunConfigurationEditor(final Project project, final RakeRunConfiguration configuration) {
    myContentPane.setLayout(new BoxLayout(myContentPane, BoxLayout.Y_AXIS));
    // One Ref is reused: each call leaves the field it creates in the ref, so the field must be
    // read straight after that call, before the next call replaces it.
    final Ref<JTextField> ref = new Ref<JTextField>();
    myContentPane.add(RunConfigurationUIUtil.createTextFieldLabeledComponent(ref, RBundle.message("run.configuration.rake.task")));
    myTaskNameField = ref.get();
    myContentPane.add(RunConfigurationUIUtil.createTextFieldLabeledComponent(ref, RBundle.message("run.configuration.rake.task.args")));
    myTaskArgsField = ref.get();
    myContentPane.add(myTraceCheckBox);
    myContentPane.add(myDryrunCheckBox);
    myContentPane.add(myPrereqsCheckBox);
    // Adds one checkbox per enum value, so every framework has a box and the map never misses a
    // key.
    for (SupportedTestFramework framework : SupportedTestFramework.values()) {
      final JCheckBox checkBox = new JCheckBox(RBundle.message("run.configuration.rake.attach.test.framework", framework.getPresentableName()));
      myFrameworkCheckBoxes.put(framework, checkBox);
      myContentPane.add(checkBox);
    }
    commonParamsEditor = new RubyCommonRunParamsEditor(configuration);
    myContentPane.add(commonParamsEditor.getMainPanel());
  }

  @Override
  protected void resetEditorFrom(final RakeRunConfiguration configuration) {
    // Fills the form from the configuration, with this editor as the target of the copy.
    RakeRunConfiguration.copyParams(configuration, this);
    commonParamsEditor.resetEditorFrom(configuration);
  }

  @Override
  protected void applyEditorTo(final RakeRunConfiguration configuration) throws ConfigurationException {
    // The reverse copy: the form's current values go into the configuration before the common
    // settings are applied.
    RakeRunConfiguration.copyParams(this, configuration);
    commonParamsEditor.applyEditorTo(configuration);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myContentPane;
  }

  @Override
  public String getTaskName() {
    // Trimmed, so " db:migrate " is stored as "db:migrate"; a field holding only blanks gives an
    // empty string.
    return myTaskNameField.getText().trim();
  }

  @Override
  public void setTaskName(@Nullable final String taskName) {
    // A null name clears the field instead of leaving the previous text.
    myTaskNameField.setText(StringUtil.notNullize(taskName));
  }

  @NotNull
  @Override
  public String getTaskArgs() {
    return myTaskArgsField.getText().trim();
  }

  @Override
  public void setTaskArgs(@Nullable final String taskArgs) {
    myTaskArgsField.setText(StringUtil.notNullize(taskArgs));
  }

  @NotNull
  @Override
  public List<SupportedTestFramework> getAttachedTestFrameworks() {
    // A new list on each call, empty when no box is ticked.
    final List<SupportedTestFramework> frameworks = new ArrayList<SupportedTestFramework>();
    for (Map.Entry<SupportedTestFramework, JCheckBox> entry : myFrameworkCheckBoxes.entrySet()) {
      if (entry.getValue().isSelected()) frameworks.add(entry.getKey());
    }
    return frameworks;
  }

  @Override
  public void setAttachedTestFrameworks(@NotNull final List<SupportedTestFramework> attachedTestFrameworks) {
    // Every box is set, so a framework that is missing from the list gets unticked; duplicates in
    // the list make no difference.
    for (Map.Entry<SupportedTestFramework, JCheckBox> entry : myFrameworkCheckBoxes.entrySet()) {
      entry.getValue().setSelected(attachedTestFrameworks.contains(entry.getKey()));
    }
  }

  @Override
  public boolean isOptionTraceEnabled() {
    return myTraceCheckBox.isSelected();
  }

  @Override
  public void setOptionTrace(final boolean enabled) {
    myTraceCheckBox.setSelected(enabled);
  }

  @Override
  public boolean isOptionDryrunEnabled() {
    return myDryrunCheckBox.isSelected();
  }

  @Override
  public void setOptionDryrun(final boolean enabled) {
    myDryrunCheckBox.setSelected(enabled);
  }

  @Override
  public boolean isOptionPrereqsEnabled() {
    return myPrereqsCheckBox.isSelected();
  }

  @Override
  public void setOptionPrereqs(final boolean enabled) {
    myPrereqsCheckBox.setSelected(enabled);
  }

  /**
   * A labeled field for a rake task's full command that completes the names of the module's rake tasks; the
   * field and the provider of the task names are handed back through the refs.
   */
  public static LabeledComponent<TextFieldWithAutoCompletion> createRakeTaskNamesComponent(
    @NotNull final Project project, @NotNull final Ref<TextFieldWithAutoCompletion<String>> fieldRef,
    @NotNull final Ref<TextFieldWithAutoCompletionListProvider<RakeTask>> providerRef) {
    // Starts with no items; updateTasksListOnModuleChanged fills it later. Completion inserts the
    // full command, e.g. "db:migrate" rather than the id "migrate".
    final TextFieldWithAutoCompletionListProvider<RakeTask> provider = new TextFieldWithAutoCompletionListProvider<RakeTask>(null) {
      @Override
      protected String getLookupString(final RakeTask task) {
        return task.getFullCommand();
      }
    };
    final TextFieldWithAutoCompletion<String> field = new TextFieldWithAutoCompletion<String>(project, provider, true, "");
    // Both the field and the provider are handed back, so the caller can read the text and refill
    // the suggestions when the module changes.
    fieldRef.set(field);
    providerRef.set(provider);
    final LabeledComponent<TextFieldWithAutoCompletion> component = new LabeledComponent<TextFieldWithAutoCompletion>();
    component.setComponent(field);
    component.setText(RBundle.message("run.configuration.rake.task"));
    return component;
  }

  /**
   * The provider offers the runnable tasks (those with a command) of the module's rake tasks tree; none without a module.
   */
  public static void updateTasksListOnModuleChanged(@Nullable final Module module,
                                                    @NotNull final TextFieldWithAutoCompletionListProvider<RakeTask> provider) {
    final List<RakeTask> tasks = new ArrayList<RakeTask>();
    // With no module, or with no task tree loaded in the cache, the list stays empty. setItems is
    // still called, so tasks from a previously chosen module are cleared.
    final RakeTask root = module != null ? RakeTaskModuleCache.getInstance(module).getRakeTasks() : null;
    if (root != null) {
      collectTasks(root, tasks);
    }
    provider.setItems(tasks);
  }

  /**
   * Depth-first: namespaces are descended into but never added themselves. A root holding
   * namespace db (with migrate) and then task test yields [db:migrate, test].
   */
  private static void collectTasks(@NotNull final RakeTask group, @NotNull final List<RakeTask> tasks) {
    for (RakeTask task : group.getSubTasks()) {
      if (task.isGroup()) {
        collectTasks(task, tasks);
      }
      else {
        tasks.add(task);
      }
    }
  }
}
