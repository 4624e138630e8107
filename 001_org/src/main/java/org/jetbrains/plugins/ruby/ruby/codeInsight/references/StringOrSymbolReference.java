/*
 * Marks the body of a string or symbol literal as a reference inside a larger Ruby element,
 * leaving out the symbol's leading character and the string's delimiter tokens. The constructor
 * computes the text range once, relative to the owning element's original text offset. Subclasses
 * supply resolve(), and multiResolve wraps its one result. Equality and hashing combine the
 * element, the literal and the range.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;

public abstract class StringOrSymbolReference implements PsiPolyVariantReference {
  private final TextRange range;
  protected final PsiElement myObject;
  private final RPsiElement element;

  public StringOrSymbolReference(@NotNull final RPsiElement referenceElement,
                                @NotNull final PsiElement stringOrSymbol) {

    element = referenceElement;
    myObject = stringOrSymbol;

    // Offset of the literal relative to its owner: with the owner at 100 and a six-character
    // literal at 110, the range starts as 10..16 before trimming.
    final int startOffset =
          (myObject.getTextOffset() - RubyPsiUtil.getInstance().getOriginalTextOffset(element));
    range = computeRange(myObject, startOffset, startOffset + myObject.getTextLength());
  }

  @Override
  public final RPsiElement getElement() {
    return element;
  }

  public final PsiElement getReferenceContent() {
    return myObject;
  }

  @Override
  public final TextRange getRangeInElement() {
    return range;
  }

  @Nullable
  protected static PsiElement rename(final PsiElement psiElement,
                                     final String newName) throws IncorrectOperationException {
    return RNameUtil.rename(psiElement, newName);
  }

  private static TextRange computeRange(final PsiElement element, final int start, final int end) {
    // A symbol skips one character and recurses into its content, so for :"ab" spanning 10..15 the
    // start becomes 11, then 12 after the opening quote, and the end becomes 14 after the closing
    // quote.
    if (element instanceof RSymbol) {
      return computeRange(((RSymbol) element).getContent(), start + 1, end);
    } else if (element instanceof RBaseString) {
      int myShiftStart = start;
      // The first child is always treated as the opening delimiter, but the end is trimmed only
      // when the last token is tSTRING_END, so an unterminated string keeps its tail.
      final PsiElement psiElement = element.getFirstChild();
      if (psiElement != null) {
        myShiftStart += psiElement.getTextLength();
      }

      int myShiftEnd = end;
      final PsiElement lastElement = element.getLastChild();
      if (lastElement != null && (lastElement.getNode().getElementType() == RubyTokenTypes.tSTRING_END)) {
        myShiftEnd -= lastElement.getTextLength();
      }

      return new TextRange(myShiftStart, myShiftEnd);
    }

    return new TextRange(start, end);
  }

  @Override
  @NotNull
  public ResolveResult[] multiResolve(final boolean incompleteCode) {
    // Yields at most one result, or an empty array when resolve() returns null.
    final PsiElement psiElement = this.resolve();
    return (psiElement != null) ? new ResolveResult[]{new PsiElementResolveResult(psiElement)} : ResolveResult.EMPTY_ARRAY;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof StringOrSymbolReference)) return false;

    final StringOrSymbolReference that = (StringOrSymbolReference)o;

    // All three fields are compared, and hashCode below combines the same three fields, so equal
    // references hash alike.
    if (!element.equals(that.element)) return false;
    if (!myObject.equals(that.myObject)) return false;
    if (!range.equals(that.range)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    result = range.hashCode();
    result = 31 * result + myObject.hashCode();
    result = 31 * result + element.hashCode();
    return result;
  }
}
