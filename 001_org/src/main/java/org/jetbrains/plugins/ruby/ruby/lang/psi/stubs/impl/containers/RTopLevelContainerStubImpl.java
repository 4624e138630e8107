/*
 * Stub of the top-level container that wraps the Ruby code embedded in a template. Like the module
 * stub, it adds nothing to the container base beyond choosing the embedded top-level element type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RTopLevelContainerStub;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;

/**
 * Stub of the top-level container of the Ruby code in a template: its name and its documented members.
 */
public class RTopLevelContainerStubImpl extends RContainerStubBase<RTopLevelContainer> implements RTopLevelContainerStub {
    /**
     * The name is optional and the documented-members set is required; both are handed to the
     * base.
     */
    public RTopLevelContainerStubImpl(StubElement parent, @Nullable RStubName name, @NotNull Set<DocumentationSymbol> docMembers) {
        super(parent, RubyStubElementTypes.EMBEDDED_TOP_LEVEL_CONTAINER, name, docMembers);
    }

    @NonNls
    public String toString() {
        // Prints the type label followed by the base's myName.
        return "RTopLevelContainerStub:" + myName;
    }
}
