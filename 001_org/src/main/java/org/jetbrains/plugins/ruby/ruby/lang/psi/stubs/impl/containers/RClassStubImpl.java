/*
 * Stub of a class definition that adds a superclass slot to the name and documented members held
 * by the container base. The slot is typed as Object because it holds different kinds of value: an
 * RStubName, a set of Struct.new field names, or null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RClassStub;

/**
 * Stub of a class definition: its name, its superclass (a name, the fields of a Struct.new, or
 * null) and its documented members.
 */
public class RClassStubImpl extends RContainerStubBase<RClass> implements RClassStub {
    /**
     * Callers must check the runtime type before using this, since nothing here checks which kind
     * was passed.
     */
    @Nullable
    private final Object mySuperClass;

    public RClassStubImpl(StubElement parent, @Nullable RStubName name, @Nullable Object superClass,
                          @NotNull Set<DocumentationSymbol> docMembers) {
        super(parent, RubyStubElementTypes.CLASS, name, docMembers);
        mySuperClass = superClass;
    }

    @Nullable
    public Object getSuperClass() {
        return mySuperClass;
    }

    @NonNls
    public String toString() {
        // Prints the base's myName; the superclass is not shown.
        return "RClassStub:" + myName;
    }
}
