// Stand-in of the host platform: a reference from a range of an element's text; by default the range is
// the whole text, and a rename replaces the range's text.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
    protected final T myElement;
    private TextRange myRangeInElement;
    protected boolean mySoft;

    public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
        myElement = element;
        myRangeInElement = rangeInElement;
        mySoft = soft;
    }

    public PsiReferenceBase(T element, TextRange rangeInElement) {
        this(element, rangeInElement, false);
    }

    public PsiReferenceBase(T element, boolean soft) {
        this(element, null, soft);
    }

    public PsiReferenceBase(T element) {
        this(element, null, false);
    }

    @Override
    public T getElement() {
        return myElement;
    }

    @Override
    public TextRange getRangeInElement() {
        // Defaults to the element's whole text, where the platform's base class takes the value
        // range that the element's manipulator gives.
        if (myRangeInElement == null) myRangeInElement = new TextRange(0, myElement.getTextLength());
        return myRangeInElement;
    }

    public void setRangeInElement(TextRange rangeInElement) {
        myRangeInElement = rangeInElement;
    }

    public String getValue() {
        return getRangeInElement().substring(myElement.getText());
    }

    @Override
    public String getCanonicalText() {
        return getValue();
    }

    @Override
    public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
        // Always throws here, where the platform's base class rewrites the range's text through
        // the element's manipulator.
        throw new IncorrectOperationException("Rename is not supported by " + getClass().getName());
    }

    @Override
    public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
        throw new IncorrectOperationException("Rebind is not supported by " + getClass().getName());
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
        // Compares by identity, where the platform asks the manager whether the two elements are
        // equivalent.
        final PsiElement resolved = resolve();
        return resolved != null && resolved == element;
    }

    @Override
    public boolean isSoft() {
        return mySoft;
    }
}
