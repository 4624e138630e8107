/*
 * Stub of a module definition that adds nothing to the container base: the name and the set of
 * documented members are stored there, under the module element type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RModuleStub;

/**
 * Stub of a module definition: its name and its documented members.
 */
public class RModuleStubImpl extends RContainerStubBase<RModule> implements RModuleStub {
    /**
     * The documented-members set is required and the name may be null; both go straight to the
     * base.
     */
    public RModuleStubImpl(StubElement parent, @Nullable RStubName name, @NotNull Set<DocumentationSymbol> docMembers) {
        super(parent, RubyStubElementTypes.MODULE, name, docMembers);
    }

    @NonNls
    public String toString() {
        // Prints the type label followed by the base's myName.
        return "RModuleStub:" + myName;
    }
}
