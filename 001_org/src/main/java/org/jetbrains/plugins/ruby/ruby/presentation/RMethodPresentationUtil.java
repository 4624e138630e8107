/*
 * Builds how Ruby methods appear in IDE views: their icon, their text and location in navigation
 * lists, and a name string assembled from flag bits. Icons start from the plain method node icon,
 * with a static marker layered on top for singleton methods. When the visibility flag is set, the
 * icon choice is handed to RContainerPresentationUtil instead. The presentation object holds the
 * method and reads it on each call, so its text reflects the method's current name and container.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Iconable;
import com.intellij.ui.LayeredIcon;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;

public class RMethodPresentationUtil implements RPresentationConstants {

  public static Icon getIcon(final RMethod rMethod) {
    // Singleton methods get the method icon with the static mark overlaid; every other method gets
    // the plain method icon.
    return rMethod instanceof RSingletonMethod ? createStaticIcon(AllIcons.Nodes.Method) : AllIcons.Nodes.Method;
  }

  public static Icon createStaticIcon(final Icon icon) {
    // Layer 0 holds the base icon and layer 1 the static mark, so the mark is painted over the
    // base.
    final LayeredIcon layeredIcon = new LayeredIcon(2);
    layeredIcon.setIcon(icon, 0);
    layeredIcon.setIcon(AllIcons.Nodes.StaticMark, 1);
    return layeredIcon;
  }

  public static Icon getIcon(final RMethod rMethod, final int flags) {
    // Every bit of ICON_FLAG_VISIBILITY must be set to get the modifier-aware icon; otherwise the
    // flags are ignored.
    if ((flags & Iconable.ICON_FLAG_VISIBILITY) == Iconable.ICON_FLAG_VISIBILITY) {
      return RContainerPresentationUtil.getIconWithModifiers(rMethod);
    }
    return getIcon(rMethod);
  }

  public static @NotNull ItemPresentation getPresentation(final RMethod rMethod) {
    ItemPresentation presentation = new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return rMethod.getPresentableName(false);
      }

      @Override
      public String getLocationString() {
        String location = getMethodLocation(rMethod);
        // A null location stays null rather than turning into empty parentheses.
        return location != null ? TextUtil.wrapInParens(location) : null;
      }

      @Override
      public Icon getIcon(final boolean open) {
        // Always asks for the visibility-aware icon, whatever the open argument says.
        return RMethodPresentationUtil.getIcon(rMethod, Iconable.ICON_FLAG_VISIBILITY);
      }
    };
    return presentation;
  }


  @Nullable
  private static String getMethodLocation(final RMethod element) {
    return RContainerPresentationUtil.getLocation(element);
  }

  /**
   * Appends up to three parts in order. Bit 0x1 picks the short name, and only without it does bit
   * 0x200 pick the full name. Bit 0x100 adds the arguments in parentheses, and bit 0x1000 adds a
   * class suffix. With flags 0x1101 on method foo with one argument inside a class, the result is
   * foo, then the argument text in parentheses, then " of class " and the class's presentable
   * text.
   */
  public static String formatName(@NotNull final RMethod rMethod, final int reformatFlags) {
    final StringBuilder sb = new StringBuilder();

    //  1. format name
    if ((reformatFlags & 0x1) != 0)
      sb.append(rMethod.getName());
    else if ((reformatFlags & 0x200) != 0)
      sb.append(rMethod.getFullName());

    //  2. format arg list
    if ((reformatFlags & 0x100) != 0) {
      final List<ArgumentInfo> additionalParametersInfo = rMethod.getArgumentInfos();
      // A method with no arguments gets no parentheses at all, even when bit 0x100 is set.
      if (additionalParametersInfo != null && !additionalParametersInfo.isEmpty()) {
        sb.append("(");
        final boolean shouldUseArgumentList = (reformatFlags & 0x80) != 0;
        if (shouldUseArgumentList) {
          final RArgumentList argumentList = rMethod.getArgumentList();
          // Bit 0x80 requires the method to have an argument list node; only this assert checks
          // that.
          assert argumentList != null;
          sb.append(argumentList.getPresentableName(true));
        } else {
          sb.append(RCommandArgumentListImpl.getPresentableName(additionalParametersInfo));
        }
        sb.append(")");
      }
    }

    //  3. format parent container if needed
    if ((reformatFlags & 0x1000) != 0) {
      final RContainer parentContainer = rMethod.getParentContainer();
      // Methods whose container is not a class get no suffix, and neither does a class without a
      // presentation.
      if (parentContainer instanceof RClass) {
        final ItemPresentation containerPresentation = parentContainer.getPresentation();
        if (containerPresentation != null) {
          sb.append(" of class ").append(containerPresentation.getPresentableText());
        }
      }
    }

    return sb.toString();
  }
}
