package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;

/**
 * Presentation of Ruby modules: the module icon, the name and where the module is.
 */
public class RModulePresentationUtil implements RPresentationConstants {
  public static Icon getIcon() {
    return AllIcons.Nodes.Module;
  }

  public static Icon getIcon(@NotNull final RModule module, final int flags) {
    // As for classes, bit 1 goes through the container helper.
    if ((flags & 1) == 1) {
      return RContainerPresentationUtil.getIconWithModifiers(module, getIcon());
    }
    return getIcon();
  }

  @NotNull
  public static ItemPresentation getPresentation(@NotNull final RModule module) {
    final Icon icon = getIcon(module, 1);
    return new ItemPresentation() {
      public String getPresentableText() {
        return module.getName();
      }

      public String getLocationString() {
        final String location = getLocation(module);
        return location != null ? TextUtil.wrapInParens(location) : null;
      }

      public Icon getIcon(final boolean unused) {
        return icon;
      }
    };
  }

  @Nullable
  public static String getLocation(@NotNull final RModule module) {
    return RContainerPresentationUtil.getLocation(module);
  }
}
