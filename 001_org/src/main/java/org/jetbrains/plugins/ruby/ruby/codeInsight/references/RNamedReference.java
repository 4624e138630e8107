/*
 * Reference for a Ruby named element: a rename first goes to each registered
 * RubyNamedElementRenamer extension, and only if none of them handles it is the new name set on
 * the element itself. Binding to another named element reuses that rename path with the target's
 * name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RubyNamedElementRenamer;

public class RNamedReference extends RPsiPolyVariantReferenceBase {

  public RNamedReference(final Project project, final RPsiElement context, final RPsiElement element) {
    super(project, context, element);
  }

  public PsiElement handleElementRename(final String s) throws IncorrectOperationException {
    if (myElement instanceof PsiNamedElement) {
      final PsiNamedElement namedElement = (PsiNamedElement) myElement;
      final RubyNamedElementRenamer[] renamers =
          Extensions.getExtensions(RubyNamedElementRenamer.EP_NAME);
      // The first renamer that returns a non-null element ends the loop, and the renamers after it
      // are not consulted.
      for (RubyNamedElementRenamer renamer : renamers) {
        final PsiElement element = renamer.rename(this, namedElement, s);
        if (element != null) return element;
      }
      // Reached when no renamer extensions are registered or all of them returned null.
      return namedElement.setName(s);
    }
    // Elements that are not PsiNamedElement are left untouched and the caller gets null.
    return null;
  }

  @Nullable
  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    if (element instanceof PsiNamedElement) {
      final String name = ((PsiNamedElement)element).getName();
      // Binding only copies the target's name into this reference through rename. It does not
      // check which element the reference resolved to before.
      return handleElementRename(name);
    }
    return null;
  }
}
