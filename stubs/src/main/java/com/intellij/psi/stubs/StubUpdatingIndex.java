// Stand-in of the host platform: the index of the files' stub trees.
package com.intellij.psi.stubs;

import com.intellij.util.indexing.ID;

public class StubUpdatingIndex {
    public static final ID<Integer, Object> INDEX_ID = ID.create("Stubs");
}
