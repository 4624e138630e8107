/*
 * Stub of a singleton class definition (class << object), where the name slot of the container
 * base holds the object the class is opened on. It also keeps the documented members and uses the
 * object-class element type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RObjectClassStub;

/**
 * Stub of class << object: the object as its name, and its documented members.
 */
public class RObjectClassStubImpl extends RContainerStubBase<RObjectClass> implements RObjectClassStub {
    /**
     * The name may be null and the members set is required; both are handed to the base with the
     * object-class element type.
     */
    public RObjectClassStubImpl(StubElement parent, @Nullable RStubName name, @NotNull Set<DocumentationSymbol> docMembers) {
        super(parent, RubyStubElementTypes.OBJECT_CLASS, name, docMembers);
    }

    @NonNls
    public String toString() {
        // Shows the label and the stored object name, with nothing about the members.
        return "RObjectClassStub:" + myName;
    }
}
