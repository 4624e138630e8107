// Stand-in of the host platform: hears of changes of the roots (content, source, libraries, SDK) of modules.
package com.intellij.openapi.roots;

public interface ModuleRootListener {
    default void beforeRootsChange(ModuleRootEvent event) {
    }

    default void rootsChanged(ModuleRootEvent event) {
    }
}
