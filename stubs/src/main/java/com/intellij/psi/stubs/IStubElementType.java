// Stand-in of the host platform: the element type of PSI elements that have stubs.
package com.intellij.psi.stubs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public abstract class IStubElementType<StubT extends StubElement, PsiT extends PsiElement> extends IElementType implements StubSerializer<StubT> {
    public IStubElementType(String debugName, Language language) {
        super(debugName, language);
    }

    /** The stub of an element of this type, built from its tree; the parent is the stub above. */
    public abstract StubT createStub(PsiT psi, StubElement parentStub);

    /** The element of a stub read back without its tree. */
    public abstract PsiT createPsi(StubT stub);

    /** Whether the node gets a stub of its own; its children are looked at either way. */
    public boolean shouldCreateStub(com.intellij.lang.ASTNode node) {
        return true;
    }

    @Override
    public String getExternalId() {
        return getLanguage() + "." + this;
    }
}
