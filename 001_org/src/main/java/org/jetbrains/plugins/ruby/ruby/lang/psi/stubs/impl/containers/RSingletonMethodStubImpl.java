/*
 * Stub of a singleton method definition. It passes its name, argument infos, return type, help
 * text and deprecation flag to the method stub base, and adds only its element type and a display
 * string.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RSingletonMethodStub;

/**
 * Stub of a singleton method definition (def object.name).
 */
public class RSingletonMethodStubImpl extends RMethodStubImplBase<RSingletonMethod> implements RSingletonMethodStub {
    /**
     * The return type comes as a string reference that may be null, while the help text is a plain
     * string that may also be null. The argument-info list must not be null.
     */
    public RSingletonMethodStubImpl(StubElement parent,
                                    @Nullable RStubName name,
                                    @NotNull List<ArgumentInfo> argumentInfos,
                                    @Nullable StringRef returnTypeRef,
                                    @Nullable String help, boolean deprecated) {
        super(parent, RubyStubElementTypes.SINGLETON_METHOD, name, argumentInfos, returnTypeRef, help, deprecated);
    }

    @NonNls
    public String toString() {
        // Only the label and the name are printed; arguments and return type are left out.
        return "RSingletonMethodStub:" + myName;
    }
}
