/*
 * Holds the data shared by container stubs: an optional stub name and a set of documentation
 * symbols, both fixed at construction and read back through getters. Subclasses pass the parent
 * stub and element type straight to StubBase.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;

public abstract class RContainerStubBase<T extends PsiElement>
        extends StubBase<T>{
    @Nullable
    protected RStubName myName;
    @NotNull
    protected final Set<DocumentationSymbol> myMembers;

    public RContainerStubBase(StubElement parent,
                              IStubElementType elementType,
                              @Nullable RStubName name,
                              @NotNull Set<DocumentationSymbol> docMembers) {
        super(parent, elementType);
        myName = name;
        myMembers = docMembers;
    }

    @NotNull
    public Set<DocumentationSymbol> getDocumentationSymbols() {
        return myMembers;
    }

    @NotNull
    public final RStubName getStubName() {
        // Never returns null: a stub built without a name reports RStubName.EMPTY_NAME instead, so
        // callers need no null check.
        return myName != null ? myName : RStubName.EMPTY_NAME;
    }
}
