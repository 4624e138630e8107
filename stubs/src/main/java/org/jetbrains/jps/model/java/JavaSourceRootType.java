// Stand-in of the host platform: the two plain source folder kinds, production sources and test sources.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class JavaSourceRootType extends JpsModuleSourceRootType<Object> {
    public static final JavaSourceRootType SOURCE = new JavaSourceRootType(false);
    public static final JavaSourceRootType TEST_SOURCE = new JavaSourceRootType(true);

    private final boolean myForTests;

    private JavaSourceRootType(boolean forTests) {
        myForTests = forTests;
    }

    @Override
    public boolean isForTests() {
        return myForTests;
    }

    @Override
    public String toString() {
        return myForTests ? "Test Sources" : "Sources";
    }
}
