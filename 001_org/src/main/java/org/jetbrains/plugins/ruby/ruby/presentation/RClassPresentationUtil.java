/*
 * Builds the icons, display names and navigation presentation for Ruby class elements.
 * getPresentation fixes the icon once, through getIcon with flag bit 1, which hands the choice to
 * RContainerPresentationUtil.getIconWithModifiers. Name and location text are computed again on
 * each request, and the location also comes from the container utility. Across the flag-driven
 * methods, bit 0x200 asks for the full name and bit 1 for the modifier-aware icon or short name.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.LayeredIcon;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

public class RClassPresentationUtil implements RPresentationConstants {  

  public static Icon getIcon() {
    return AllIcons.Nodes.Class;
  }

  /**
   * An RObjectClass gets the class icon at layer 0 with the static mark stacked above it at layer
   * 1. Every other class falls back to the plain class icon.
   */
  public static Icon getIcon(@NotNull final RClass rClass) {
    if (rClass instanceof RObjectClass) {
      final LayeredIcon layeredIcon = new LayeredIcon(2);
      layeredIcon.setIcon(AllIcons.Nodes.StaticMark, 1);
      layeredIcon.setIcon(AllIcons.Nodes.Class, 0);
      return layeredIcon;
    }
    return getIcon();
  }

  /**
   * Only bit 1 is tested, so flags 3 behaves like 1 and flags 2 like 0.
   */
  public static Icon getIcon(@NotNull final RClass rClass, final int flags) {
    if ((flags & 1) == 1) {
      return RContainerPresentationUtil.getIconWithModifiers(rClass);
    }
    return RClassPresentationUtil.getIcon(rClass);
  }

  @NotNull
  public static ItemPresentation getPresentation(@NotNull final RClass rClass) {
    // The icon is resolved once here and captured by the anonymous presentation, while the text
    // and location methods query rClass on every call.
    final Icon icon = RClassPresentationUtil.getIcon(rClass, 1);
    return new ItemPresentation() {
      public String getPresentableText() {
        return formatName(rClass, 1);
      }
      public String getLocationString() {
        String location = getLocation(rClass);
        // A null location, which getLocation returns for an invalid element, stays null rather
        // than being wrapped in parentheses.
        return location != null ? TextUtil.wrapInParens(location) : null;
      }

      @Override
      public Icon getIcon(final boolean unused) {
        return icon;
      }
    };
  }

  @Nullable
  public static String getLocation(final RClass rClass) {
    return RContainerPresentationUtil.getLocation(rClass);
  }    

  /**
   * Bit 0x200 takes precedence over bit 1, so 0x201 yields the full name. With neither bit set the
   * result is the empty string.
   */
  public static String formatName(@NotNull final RClass rClass, final int flags) {
    StringBuilder sb = new StringBuilder();
    if ((flags & 0x200) != 0) {
      sb.append(rClass.getFullName());
    }
    else if ((flags & 1) != 0) {
      sb.append(rClass.getName());
    }
    return sb.toString();
  }

  /**
   * Returns the text after the last occurrence of the tCOLON2 token text. A name that does not
   * contain that text comes back unchanged.
   */
  public static String getNameByQualifiedName(@NotNull final String qualifiedClassName) {
    int lastNamespaceSeparatorIndex = qualifiedClassName.lastIndexOf(RubyTokenTypes.tCOLON2.toString());
    if (lastNamespaceSeparatorIndex < 0) {
      return qualifiedClassName;
    }
    return qualifiedClassName.substring(lastNamespaceSeparatorIndex + RubyTokenTypes.tCOLON2.toString().length());
  }
}
