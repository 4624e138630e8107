// Stand-in of the host platform: changes to a module's roots and SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;

public class ModuleRootModificationUtil {
    public static void setSdkInherited(Module module) {
        ((ModuleRootManagerImpl) ModuleRootManager.getInstance(module)).inheritSdk();
    }

    public static void setModuleSdk(Module module, com.intellij.openapi.projectRoots.Sdk sdk) {
        ((ModuleRootManagerImpl) ModuleRootManager.getInstance(module)).setSdk(sdk);
    }
}
