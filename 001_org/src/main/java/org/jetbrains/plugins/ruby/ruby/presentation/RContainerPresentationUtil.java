/*
 * Turns Ruby PSI containers into textual paths and locations, and decorates method icons with an
 * access sign. getContainerPath walks parent containers up to the top-level container, prepending
 * each one's full path. getContainerNameWithLocation joins that path with the tCOLON2 text and can
 * append " in " plus the file's presentable location. getLocation parses that string back to drop
 * a container's own last segment.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.ui.RowIcon;
import com.intellij.util.StringBuilderSpinAllocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

public class RContainerPresentationUtil implements RPresentationConstants {
  @NotNull
  public static String getContainerNameWithLocation(@NotNull final RContainer container, final boolean showLocation) {
    final List<String> containerPath = getContainerPath(container);
    // The builder comes from a shared pool, so it must be returned in the finally block, and the
    // string has to be taken before it is disposed.
    final StringBuilder sb = StringBuilderSpinAllocator.alloc();
    try {
      sb.append(StringUtil.join(containerPath, RubyTokenTypes.tCOLON2.toString()));
      if (showLocation) {
        PsiFile file = container.getContainingFile();
        if (file instanceof RFile) {
          final String location = ((RFile)file).getPresentableLocation();
          // An empty path, such as one from an invalid container, gets no " in " prefix, so the
          // result is just the file location.
          final String prefix = containerPath.isEmpty() ? "" : " in ";

          sb.append(prefix).append(location);
        }
      }
      return sb.toString();  
    }
    finally {
      StringBuilderSpinAllocator.dispose(sb);
    }
  }

  @NotNull
  public static List<String> getContainerPath(@NotNull final RContainer container) {
    // An invalid container yields an empty path instead of walking its parents.
    if (!container.isValid()) {
      return Collections.emptyList();
    }
    final List<String> result = new ArrayList<String>();
    RContainer currentContainer = container;
    // The walk is expected to stop at an RTopLevelContainer. Running out of parents leaves the
    // loop and reaches the exception below.
    while(currentContainer != null){
      if (currentContainer instanceof RTopLevelContainer) {
        return result;
      }
      // common case
      List<String> path = currentContainer.getFullPath();
      // Containers with an empty path or a lone self path add nothing, but the walk still moves on
      // to their parent.
      if (!path.isEmpty() && !isSelf(path)) {

        // 'class A; class B; end; def A.test; end; def B.test; end; end'
        // For 'def A.test': fullPath = ['A', 'test']
        if (result.size() > 1 && path.get(path.size() - 1).equals(result.get(0))) {
          path = path.subList(0, path.size() - 1);         // drop the last element, it repeats the first one collected so far
        }

        // Prepending puts the outermost container first, so a method test inside class B inside
        // class A gives [A, B, test].
        result.addAll(0, path);
        currentContainer = currentContainer.getParentContainer();
        continue;
      }
      currentContainer = currentContainer.getParentContainer();
    }
    throw new IllegalStateException("Shouldn't reach this line. Container: '" + container + "', result: '" + result + "'");
  }


  /**
   * For a container, returns its parent's path plus the file part. For any other element, returns
   * the full path of the enclosing container.
   */
  @Nullable
  public static String getLocation(@NotNull RPsiElement element) {
    if (!element.isValid()) {
      return null;
    }
    RContainer container = element instanceof RContainer
        ? (RContainer) element
        : element.getParentContainer();
    // Assumes every non-container element has a parent container.
    assert container != null;
    String presentation = getContainerNameWithLocation(container, true);

    if (element instanceof RContainer) {
      // get parent container location
      int inPos = presentation.indexOf(" in ");
      if (inPos == -1) return presentation;
      String containerPresentation = presentation.substring(0, inPos);
      int bcPos = containerPresentation.lastIndexOf(RubyTokenTypes.tCOLON2.toString());
      if (bcPos == -1) return presentation.substring(inPos + 4); // no parent containers (only top-level)
      containerPresentation = containerPresentation.substring(0, bcPos);

      // append 'in' part
      containerPresentation += presentation.substring(inPos);

      return containerPresentation;
    }
    
    return presentation;
  }

  /**
   * The container's own icon, fetched with flags 0, is the base that may receive an access sign.
   */
  public static Icon getIconWithModifiers(final RContainer container) {
    final Icon icon = container.getIcon(0);
    return getIconWithModifiers(container, icon);
  }

  /**
   * Only RMethod containers are decorated. Every other container gets its icon back untouched.
   */
  public static Icon getIconWithModifiers(final RContainer container, final Icon icon) {
    if (container instanceof RMethod) {
      return createIconWithAccessSign(icon, ((RMethod)container).getVisibility());
    }
    return icon;
  }

  /**
   * Places the base icon in slot 0 and the visibility sign beside it in slot 1.
   */
  public static RowIcon createIconWithAccessSign(@NotNull final Icon baseIcon, @NotNull final Visibility modifier) {
    final RowIcon rowIcon = new RowIcon(2);
    rowIcon.setIcon(baseIcon, 0);
    rowIcon.setIcon(getIconForAccessModifier(modifier), 1);
    return rowIcon;
  }

  @Nullable
  public static Icon getIconForAccessModifier(final Visibility modifier) {
    if (modifier == Visibility.PRIVATE) {
      return AllIcons.Nodes.C_private;
    }
    if (modifier == Visibility.PUBLIC) {
      return AllIcons.Nodes.C_public;
    }
    if (modifier == Visibility.PROTECTED) {
      return AllIcons.Nodes.C_protected;
    }
    return null;
  }

  /**
   * Same flag rules as the class variant: 0x200 gives the full name and wins over 1, which gives
   * the short name, and neither gives "".
   */
  public static String formatName(final @NotNull RContainer rContainer, final int flags) {
    StringBuilder sb = new StringBuilder();
    if ((flags & 0x200) != 0) {
      sb.append(rContainer.getFullName());
    }
    else if ((flags & 1) != 0) {
      sb.append(rContainer.getName());
    }
    return sb.toString();
  }

  /**
   * True only for a one-element path equal to the kSELF token text.
   */
  public static boolean isSelf(@NotNull final List<String> path) {
    return path.size() == 1 && RubyTokenTypes.kSELF.toString().equals(path.get(0));    
  }
}
