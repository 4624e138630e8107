// Stand-in of the host platform: a module's content and dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

public abstract class ModuleRootManager {
    public static ModuleRootManager getInstance(Module module) {
        return module.getComponent(ModuleRootManager.class);
    }

    public abstract ModuleFileIndex getFileIndex();

    public abstract OrderEntry[] getOrderEntries();

    public abstract com.intellij.openapi.projectRoots.Sdk getSdk();

    public abstract com.intellij.openapi.vfs.VirtualFile[] getContentRoots();

    public abstract boolean isSdkInherited();

    /** The module's source folders; none unless some were marked. */
    public com.intellij.openapi.vfs.VirtualFile[] getSourceRoots() {
        return new com.intellij.openapi.vfs.VirtualFile[0];
    }

    /** A copy of the module's root setup to change; its commit makes it the module's. */
    public ModifiableRootModel getModifiableModel() {
        return new ModifiableRootModel(getModule());
    }

    /** The module whose roots these are. */
    public com.intellij.openapi.module.Module getModule() {
        throw new UnsupportedOperationException();
    }
}
