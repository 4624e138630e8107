package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.TextFieldWithAutoCompletion;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Parts of the model generator's panel that other generators' panels share.
 */
public class GenerateModelPanel {
  /**
   * The column types of "name:type" arguments.
   */
  @NonNls private static final List<String> ATTRIBUTE_TYPES =
    Arrays.asList("string", "text", "integer", "float", "decimal", "datetime", "timestamp", "time", "date", "binary",
                  "boolean", "references");

  private GenerateModelPanel() {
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
}
