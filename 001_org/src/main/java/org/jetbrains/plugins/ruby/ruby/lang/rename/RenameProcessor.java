package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A rename of Ruby elements that another part adds through the extension point
 * "org.jetbrains.plugins.ruby.rubyRenameProcessor": RubyRenameProcessor asks each one whether it
 * takes the element, lets it add the elements renamed with it, and takes the first callback
 * to run after the rename.
 */
public interface RenameProcessor {
  boolean canProcessElement(@NotNull PsiElement element);

  /**
   * Adds to map the elements renamed together with element, with their new names.
   */
  void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> map);

  /**
   * @return what to run once element is renamed to newName, or null for nothing
   */
  Runnable getPostRenameCallback(PsiElement element, String newName, RefactoringElementListener listener);
}
