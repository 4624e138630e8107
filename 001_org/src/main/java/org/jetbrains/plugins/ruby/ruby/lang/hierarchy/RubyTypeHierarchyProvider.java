/*
 * Finds the class or module for a type hierarchy and opens the browser on it. getTarget looks at
 * the element under the caret: if its parent's reference resolves to a class or module, that one
 * wins; otherwise the nearest enclosing class or module is used. When the browser is activated, it
 * is switched to the full type view.
 */
package org.jetbrains.plugins.ruby.ruby.lang.hierarchy;

import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Opens the type hierarchy of the class or module at the caret: the one the name there refers to, else the one
 * the caret is in.
 */
public class RubyTypeHierarchyProvider implements HierarchyProvider {
  @Nullable
  public PsiElement getTarget(@NotNull final DataContext dataContext) {
    final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    final PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    // Without an editor or a file, or with no element at the caret, there is no target.
    final PsiElement element = editor != null && file != null ? file.findElementAt(editor.getCaretModel().getOffset()) : null;
    if (element == null) {
      return null;
    }
    // The caret leaf is usually a name token; the reference belongs to its parent, such as a
    // constant reference.
    final PsiReference reference = element.getParent() != null ? element.getParent().getReference() : null;
    final PsiElement resolved = reference != null ? reference.resolve() : null;
    if (resolved instanceof RClass || resolved instanceof RModule) {
      return resolved;
    }
    // Returns null when the caret is outside any class or module.
    return PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class);
  }

  @NotNull
  public HierarchyBrowser createHierarchyBrowser(final PsiElement target) {
    // Relies on getTarget having returned a class or module.
    return new RubyTypeHierarchyBrowser((RContainer)target);
  }

  public void browserActivated(@NotNull final HierarchyBrowser hierarchyBrowser) {
    ((RubyTypeHierarchyBrowser)hierarchyBrowser).changeView(TypeHierarchyBrowserBase.TYPE_HIERARCHY_TYPE);
  }
}
