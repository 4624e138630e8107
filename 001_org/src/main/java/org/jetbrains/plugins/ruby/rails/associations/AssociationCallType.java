/*
 * Call type for association declarations such as belongs_to or has_many. For each such call it
 * turns the first argument, when it is a symbol or a string, into one soft reference that resolves
 * to the model through AssociationsUtil.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.StringOrSymbolReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

/**
 * belongs_to, has_one, has_many...: the association's name refers to the model it stands for.
 */
public class AssociationCallType extends RubyEvalCallType {
  public AssociationCallType(@NonNls @NotNull final String commandName) {
    super(commandName, true);
  }

  /**
   * A reference to the model for the name argument, resolved as AssociationsUtil.resolveToModel does
   * (has_many :line_items refers to LineItem).
   */
  @NotNull
  @Override
  public List<PsiReference> createReferences(@NotNull final RCall call, @NotNull final List<RPsiElement> arguments) {
    final RPsiElement name = arguments.isEmpty() ? null : arguments.get(0);
    // No argument at all, or a first argument of any other kind, gives no reference.
    if (!(name instanceof RSymbol || name instanceof RStringLiteral)) {
      return Collections.emptyList();
    }
    return Collections.<PsiReference>singletonList(new StringOrSymbolReference(call, name) {
      public PsiElement resolve() {
        return AssociationsUtil.resolveToModel(call);
      }

      @NotNull
      public String getCanonicalText() {
        // The canonical text is the argument exactly as written, quotes or colon included as the
        // helper gives them.
        return RubyPsiUtil.getInstance().getElementText(name);
      }

      public PsiElement handleElementRename(final String newElementName) {
        // Renaming the model leaves the association name as it is; the element comes back
        // unchanged.
        return getElement();
      }

      public PsiElement bindToElement(@NotNull final PsiElement element) {
        return null;
      }

      public boolean isReferenceTo(final PsiElement element) {
        // Compared by identity, so only the very element resolveToModel returns counts.
        return resolve() == element;
      }

      @NotNull
      public Object[] getVariants() {
        // No completion variants are offered for the name.
        return EMPTY_ARRAY;
      }

      public boolean isSoft() {
        // Soft, so a name that resolves to no model is not reported as an error.
        return true;
      }
    });
  }
}
