/*
 * Stub for a plain Ruby method. It pins the element type to RubyStubElementTypes.METHOD and hands
 * the name, arguments, return type, help text and deprecation flag to RMethodStubImplBase. The
 * only thing it adds is the visibility in force where the method was defined.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStub;

public class RMethodStubImpl
        extends RMethodStubImplBase<RMethod>
        implements RMethodStub {

    /**
     * Set once in the constructor and expected to be non-null, which matches the NotNull contract
     * of getScopeVisibility.
     */
    private final Visibility scopeVisibility;

    public RMethodStubImpl(StubElement parent,
                           RStubName name,
                           @NotNull List<ArgumentInfo> argumentInfos,
                           @Nullable StringRef returnTypeRef,
                           @NotNull Visibility scopeVisibility,
                           @Nullable String help, boolean deprecated) {
        super(parent, RubyStubElementTypes.METHOD, name, argumentInfos, returnTypeRef, help, deprecated);
        this.scopeVisibility = scopeVisibility;
    }

    @NonNls
    public String toString() {
        // Reads myName directly rather than calling getStubName, so a stub built without a name
        // prints as "RMethodStub:null" instead of using the empty name.
        return "RMethodStub:" + myName;
    }

    @NotNull
    public Visibility getScopeVisibility() {
        return this.scopeVisibility;
    }
}
