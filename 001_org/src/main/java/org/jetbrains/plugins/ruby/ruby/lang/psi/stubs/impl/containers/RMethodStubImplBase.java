/*
 * Base for method-like stubs: it stores argument descriptions, an optional return type reference,
 * help text and a deprecation flag, and exposes them through plain getters. Methods carry no
 * documentation members of their own, so the container base always receives an empty set here.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;

public abstract class RMethodStubImplBase<T extends RMethod>
        extends RContainerStubBase<T> implements RHelpStub {

    @NotNull
    private final List<ArgumentInfo> argumentInfos;
    private final StringRef returnTypeRef;
    private final String help;
    private final boolean deprecated;

    public RMethodStubImplBase(StubElement parent,
                               IStubElementType elementType,
                               @Nullable RStubName name,
                               @NotNull List<ArgumentInfo> argumentInfos,
                               @Nullable StringRef returnTypeRef, @Nullable String help, boolean deprecated) {
        // Collections.emptySet is immutable, so getDocumentationSymbols on any method stub returns
        // an empty set that rejects additions.
        super(parent, elementType, name, Collections.<DocumentationSymbol>emptySet());
        this.argumentInfos = argumentInfos;
        this.returnTypeRef = returnTypeRef;
        this.deprecated = deprecated;
        this.help = help;
    }

    @NotNull
    public List<ArgumentInfo> getArgumentInfos() {
        return this.argumentInfos;
    }

    @Nullable
    public String getReturnType() {
        // The return type is kept as a StringRef and turned into a String only when asked for; a
        // stub built without one yields null.
        return returnTypeRef != null ? returnTypeRef.getString() : null;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    /**
     * May return null, since the constructor accepts a null help string.
     */
    public String getHelp() {
        return help;
    }
}
