// Stand-in of the host platform: where a module's compiler writes its output; null for a module that has no
// compiler output.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class CompilerModuleExtension {
    public static CompilerModuleExtension getInstance(Module module) {
        return module.getComponent(CompilerModuleExtension.class);
    }

    public abstract VirtualFile[] getOutputRoots(boolean includeTests);
}
