/*
 * Builds the generator dialog from an arguments field with attribute-type completion, the shared
 * GeneratorsOptionsPane and, only for the model generator, skip-timestamps and skip-migration
 * checkboxes shown beside it. initPanel must come before saveSettings, since it keeps the
 * GeneratorOptions that saveSettings writes into. getGeneratorArgs joins the trimmed field text,
 * the model flags and the common flags into one string.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.TextFieldWithAutoCompletion;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorOptions;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorPanel;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsOptionsPane;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsUtil;

/**
 * The panel of the model generator: the arguments ("Post title:string body:text"), skip timestamps
 * and skip migration, and the options every generator has. A generator without a panel of its own
 * gets it without the model's options. Parts of it other generators' panels share.
 */
public class GenerateModelPanel implements GeneratorPanel {
  @NonNls private static final String MODEL = "model";
  /**
   * The column types of "name:type" arguments.
   */
  @NonNls private static final List<String> ATTRIBUTE_TYPES =
    Arrays.asList("string", "text", "integer", "float", "decimal", "datetime", "timestamp", "time", "date", "binary",
                  "boolean", "references");

  private final JPanel myContent = new JPanel(new BorderLayout());
  private final TextFieldWithAutoCompletion<String> myArgsField;
  private final GeneratorsOptionsPane myGeneratorsOptionsPane = new GeneratorsOptionsPane();
  @Nullable private final JPanel myModelOptionsPanel;
  /**
   * The ampersand is removed from the bundle text, so it does not show up in the checkbox label.
   */
  private final JCheckBox mySkipTimestampsBox = new JCheckBox(RBundle.message("dialog.generate.model.cb.skip-timestamps").replace("&", ""));
  private final JCheckBox mySkipMigrationBox = new JCheckBox(RBundle.message("dialog.generate.model.cb.skip-migration").replace("&", ""));
  private GeneratorOptions myOptions;

  public GenerateModelPanel(@NotNull final String generatorName, @NotNull final Module module) {
    // Only the exact name "model" gets the model label and checkboxes.
    final boolean model = MODEL.equals(generatorName);
    // The Ref lets the static factory hand back the bare field while returning the labeled
    // wrapper.
    final Ref<TextFieldWithAutoCompletion<String>> fieldRef = new Ref<TextFieldWithAutoCompletion<String>>();
    myContent.add(createGeneratorArgsComponent(module.getProject(), RBundle.message(
      model ? "dialog.generate.scaffold.label.arguments.text" : "dialog.generate.label.arguments.text"), fieldRef), BorderLayout.NORTH);
    myArgsField = fieldRef.get();
    myContent.add(myGeneratorsOptionsPane, BorderLayout.CENTER);
    // Null here means the model checkboxes are never shown, read into the arguments or saved.
    myModelOptionsPanel = model ? new JPanel(new GridLayout(0, 1)) : null;
    if (myModelOptionsPanel != null) {
      myModelOptionsPanel.add(mySkipTimestampsBox);
      myModelOptionsPanel.add(mySkipMigrationBox);
    }
  }

  /**
   * The arguments field ("Post title:string body:text") under the label; completion offers the
   * attribute types. The field is also handed back through fieldRef.
   */
  @NotNull
  public static LabeledComponent<TextFieldWithAutoCompletion<String>> createGeneratorArgsComponent(
    @NotNull final Project project, @NotNull final String label, @NotNull final Ref<TextFieldWithAutoCompletion<String>> fieldRef) {
    final TextFieldWithAutoCompletion<String> field = new TextFieldWithAutoCompletion<String>(project, ATTRIBUTE_TYPES, true, "");
    fieldRef.set(field);
    final LabeledComponent<TextFieldWithAutoCompletion<String>> component = new LabeledComponent<TextFieldWithAutoCompletion<String>>();
    component.setText(label);
    component.setComponent(field);
    return component;
  }

  @Override
  public void initPanel(@NotNull final GeneratorOptions options, @NotNull final Module module) {
    // Kept so that saveSettings writes back into this same options object.
    myOptions = options;
    myGeneratorsOptionsPane.initPanel(options, module);
    mySkipTimestampsBox.setSelected(options.MODEL_SKIP_TIMESTAMPS);
    mySkipMigrationBox.setSelected(options.MODEL_SKIP_MIGRATION);
  }

  @Override
  @NotNull
  public JPanel getContent() {
    return myContent;
  }

  @Override
  @Nullable
  public JComponent getOptionsPanel() {
    return myModelOptionsPanel;
  }

  @Override
  @NotNull
  public String getGeneratorArgs() {
    // Example: field " Post title:string " with skip migration and force ticked gives "Post
    // title:string --skip-migration --force"; every flag brings its own leading space.
    final StringBuilder args = new StringBuilder(myArgsField.getText().trim());
    // The checkboxes exist even when not shown, so the null check stops their stored state from
    // leaking into other generators' arguments.
    if (myModelOptionsPanel != null && mySkipTimestampsBox.isSelected()) {
      GeneratorsUtil.GeneratorsCmdOption.MODEL_SKIP_TIMESTAMPS.addTo(args);
    }
    if (myModelOptionsPanel != null && mySkipMigrationBox.isSelected()) {
      GeneratorsUtil.GeneratorsCmdOption.MODEL_SKIP_MIGRATION.addTo(args);
    }
    args.append(myGeneratorsOptionsPane.getGeneratorArgs());
    return args.toString();
  }

  @Override
  public String getDataToValidate() {
    // Only the typed text counts, so ticked flags alone cannot get past the dialog's blank check.
    return myArgsField.getText().trim();
  }

  @Override
  @NotNull
  public JComponent getPreferredFocusedComponent() {
    return myArgsField;
  }

  @Override
  public void saveSettings(final Project project) {
    // The common options are always saved; the model flags only when shown, so other generators
    // leave the stored model choices as they were.
    myGeneratorsOptionsPane.saveSettings(project, myOptions);
    if (myModelOptionsPanel != null) {
      myOptions.MODEL_SKIP_TIMESTAMPS = mySkipTimestampsBox.isSelected();
      myOptions.MODEL_SKIP_MIGRATION = mySkipMigrationBox.isSelected();
    }
  }

  @Override
  @NotNull
  public String getEnvironment() {
    return myGeneratorsOptionsPane.getEnvironment();
  }
}
