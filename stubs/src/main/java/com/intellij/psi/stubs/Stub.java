// Stand-in of the host platform: a node of a file's stub tree.
package com.intellij.psi.stubs;

import java.util.List;

public interface Stub {
    Stub getParentStub();

    List<? extends Stub> getChildrenStubs();

    ObjectStubSerializer getStubType();
}
