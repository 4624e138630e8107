package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.navigation.ItemPresentation;
import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;

/**
 * How a module is shown: its name, where it is declared, the module icon.
 */
public class RModulePresentationUtil implements RPresentationConstants {
  public static Icon getIcon() {
    return RubyIcons.Ruby.Nodes.Module;
  }

  /**
   * Bit 1 sends the icon through the container helper; without it the plain module icon is used.
   */
  public static Icon getIcon(@NotNull final RModule rModule, final int flags) {
    if ((flags & 1) == 1) {
      return RContainerPresentationUtil.getIconWithModifiers(rModule);
    }
    return getIcon();
  }

  @NotNull
  public static ItemPresentation getPresentation(@NotNull final RModule rModule) {
    final Icon icon = getIcon(rModule, 1);
    return new ItemPresentation() {
      public String getPresentableText() {
        return RContainerPresentationUtil.formatName(rModule, 1);
      }

      public String getLocationString() {
        final String location = RContainerPresentationUtil.getLocation(rModule);
        return location != null ? TextUtil.wrapInParens(location) : null;
      }

      public Icon getIcon(final boolean unused) {
        return icon;
      }
    };
  }
}
