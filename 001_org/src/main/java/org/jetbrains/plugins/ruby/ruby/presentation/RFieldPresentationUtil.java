/*
 * Produces icons, presentation and location text for Ruby fields. A class variable gets the
 * variable icon overlaid with the static mark, and every other field type gets the plain variable
 * icon. getPresentation combines the field name, the parenthesised location of its holder and the
 * type-aware icon.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.LayeredIcon;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.FieldType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RFieldPresentationUtil {
  private RFieldPresentationUtil() {
  }

  public static Icon getIcon(@NotNull RField rField) {
    return getIconByRField(rField);
  }

  /**
   * Bit 1 selects the type-aware icon. Without it the plain variable icon is returned whatever the
   * field type.
   */
  public static Icon getIcon(@NotNull final RField rField, int flags) {
    if ((flags & 1) == 1) {
      return getIconByRField(rField);
    }
    return RubyIcons.Ruby.Nodes.Variable;
  }

  public static ItemPresentation getPresentation(@NotNull final RField rField) {
    Icon icon = getIcon(rField, 1);

    return new PresentationData(rField.getName(), TextUtil.wrapInParens(getLocation(rField)), icon, null);
  }

  @NotNull
  public static String getLocation(@NotNull final RField field) {
    // The holder's full path is kept, followed by " in " and the file location. The class variant,
    // by contrast, drops the container's own last segment.
    return RContainerPresentationUtil.getContainerNameWithLocation(field.getHolder(), true);
  }

  public static Icon getIconByRField(RField rField) {
    return createIconForField(rField.getFieldType());
  }

  /**
   * A new LayeredIcon is built on each call, and only CLASS_VARIABLE receives the overlay.
   */
  public static Icon createIconForField(FieldType fieldType) {
    Icon icon = getClassVariableIcon(fieldType);
    if (icon != null ) {
      final LayeredIcon layeredIcon = new LayeredIcon(2);

      layeredIcon.setIcon(RubyIcons.Ruby.Nodes.Variable, 0);
      layeredIcon.setIcon(icon, 1);

      return layeredIcon;
    }
    else {
      return RubyIcons.Ruby.Nodes.Variable;
    }
  }

  @Nullable
  private static Icon getClassVariableIcon(FieldType fieldType) {
    if (fieldType == FieldType.CLASS_VARIABLE) {
      return AllIcons.Nodes.StaticMark;
    }
    return null;
  }

  /**
   * The field prefix is concatenated directly in front of the name, with no separator.
   */
  public static String getFieldName(@NotNull final RField rField) {
    return rField.getPrefix() + rField.getName();
  }
}
