package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renames the element a Ruby name reference points at in a way of its own (a Rails helper, a
 * generated accessor...). A reference asks the renamers in turn; the first that gives an element
 * has done the rename, and with none the element's setName is used.
 */
public interface RubyNamedElementRenamer {
  @NonNls ExtensionPointName<RubyNamedElementRenamer> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.namedElementRenamer");

  /**
   * @return the renamed element, or null when this renamer does not handle the element
   */
  @Nullable
  PsiElement rename(@NotNull PsiReference reference, @NotNull PsiNamedElement element, @NotNull String newName);
}
