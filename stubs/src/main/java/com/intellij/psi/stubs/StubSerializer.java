// Stand-in of the host platform: the serializer of stubs that are tree elements.
package com.intellij.psi.stubs;

public interface StubSerializer<T extends StubElement> extends ObjectStubSerializer<T, StubElement> {
}
