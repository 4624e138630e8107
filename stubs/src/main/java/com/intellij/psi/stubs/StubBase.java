// Stand-in of the host platform: a stub with its parent, children and element type. A stub made from a
// tree knows its tree's element; one read back makes its element through the element type.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StubBase<T extends PsiElement> implements StubElement<T> {
    private final StubElement myParent;
    private final IStubElementType myElementType;
    private final List<StubElement> myChildren = new ArrayList<>();
    private T myPsi;

    protected StubBase(StubElement parent, IStubElementType elementType) {
        myParent = parent;
        myElementType = elementType;
        if (parent instanceof StubBase) {
            ((StubBase<?>) parent).myChildren.add(this);
        }
    }

    @Override
    public StubElement getParentStub() {
        return myParent;
    }

    @Override
    public List<StubElement> getChildrenStubs() {
        return Collections.unmodifiableList(myChildren);
    }

    @Override
    public IStubElementType getStubType() {
        return myElementType;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T getPsi() {
        if (myPsi == null && myElementType != null) {
            myPsi = (T) myElementType.createPsi(this);
        }
        return myPsi;
    }

    /** Binds the stub to the element of the tree it was made from. */
    public synchronized void setPsi(T psi) {
        myPsi = psi;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends PsiElement> E[] getChildrenByType(TokenSet filter, E[] array) {
        final List<E> result = new ArrayList<>();
        for (StubElement child : myChildren) {
            if (child.getStubType() != null && filter.contains(child.getStubType())) {
                result.add((E) child.getPsi());
            }
        }
        return result.toArray((E[]) Array.newInstance(array.getClass().getComponentType(), result.size()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S extends StubElement> S findChildStubByType(IStubElementType<S, ?> elementType) {
        for (StubElement child : myChildren) {
            if (child.getStubType() == elementType) return (S) child;
        }
        return null;
    }
}
