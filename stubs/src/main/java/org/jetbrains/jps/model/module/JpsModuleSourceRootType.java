// Stand-in of the host platform: a kind of source folder a module's content entries mark (sources, tests...).
package org.jetbrains.jps.model.module;

public abstract class JpsModuleSourceRootType<P> {
    /** Whether folders of this kind hold tests. */
    public boolean isForTests() {
        return false;
    }
}
