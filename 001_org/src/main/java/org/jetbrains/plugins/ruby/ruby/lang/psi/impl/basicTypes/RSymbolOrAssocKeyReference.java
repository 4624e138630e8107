/*
 * Gives a Ruby symbol or hash key a soft, name-based reference whose text is the symbol's value or
 * the key's full text. The constructor fixes the range and content once, and the other methods
 * read them. isReferenceTo matches any named element with the same name, except parameters and
 * local variables. Completion adds every other symbol and key in the file to the base variants.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public abstract class RSymbolOrAssocKeyReference extends RPsiPolyVariantReferenceBase {
  protected final TextRange myTextRange;
  protected final String myContent;

  public RSymbolOrAssocKeyReference(RPsiElement symbol) {
    super(symbol.getProject(), symbol, symbol);
    // Only these two element kinds are expected; for any other kind both final fields would still
    // be set from the whole text, through the else branch.
    assert (myElement instanceof RSymbol) || (myElement instanceof RAssocKey) : "Symbol or assoc key expected!";

    // For a symbol the range skips the first character, so `:foo` (length 4) gives the range 1 to
    // 4 covering "foo". A hash key keeps its whole text.
    if (myElement instanceof RSymbol) {
      myTextRange = new TextRange(1, symbol.getTextLength());
      myContent = ((RSymbol)myElement).getValue();
    } else {
      myTextRange = new TextRange(0, symbol.getTextLength());
      myContent = myElement.getText();
    }
  }

  public TextRange getRangeInElement() {
    return myTextRange;
  }

  @NotNull
  public String getCanonicalText() {
    return myContent;
  }

  @Nullable
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    // A leading "@" is dropped, so renaming the target to "@count" sets the name to "count".
    return ((PsiNamedElement)myElement).setName(newElementName.startsWith("@") ? newElementName.substring(1) : newElementName);
  }

  @Nullable
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return null;
  }

  public boolean isReferenceTo(PsiElement element) {
    if (element instanceof RSymbol) {
      String elemName = ((RSymbol)element).getValue();
      return myContent.equals(elemName);
    }
    if (element instanceof RAssocKey) {
      return myContent.equals(element.getText());
    }
    // Parameters and local variables are never targets, even when their name equals the content.
    if (RIdentifierImpl.isParameterOrLocalVariable(element)) {
      return false;
    }
    if (element instanceof PsiNamedElement) {
      String elemName = ((PsiNamedElement)element).getName();
      return myContent.equals(elemName);
    }
    return false;
  }

  @NotNull
  public Object[] getVariants() {
    final ArrayList results = new ArrayList();
    final HashSet variants = new HashSet();
    // Lookup strings from the base class are recorded first so the file scan below cannot add the
    // same name again.
    for (Object variant : super.getVariants()) {
      if (variant instanceof LookupElement) {
        results.add(variant);
        variants.add(((LookupElement)variant).getLookupString());
      }
    }

    // The whole containing file is scanned. This element itself is skipped, so the text being
    // typed is not offered back.
    myElement.getContainingFile().accept(new RubyRecursiveElementVisitor() {
      public void visitRSymbol(RSymbol symbol) {
        if (myElement == symbol) return;
        String sym = RubyPsiUtil.getInstance().getElementText((symbol));
        // Only text that passes TextUtil.isCID is offered, and the shared set keeps each name once
        // across symbols and keys.
        if (TextUtil.isCID(sym) && !variants.contains(sym)) {
          results.add(sym);
          variants.add(sym);
        }
      }

        public void visitRAssocKey(RAssocKey key) {
          if (myElement == key) return;
          String text = key.getText();
          if (TextUtil.isCID(text) && !variants.contains(text)) {
            results.add(text);
            variants.add(text);
           }
        }
    });

    return ArrayUtil.toObjectArray(results);
  }

  /**
   * Soft, so a symbol that matches nothing is not reported as an unresolved reference.
   */
  public boolean isSoft() {
    return true;
  }

  protected String getName() {
    return myContent;
  }
}
