// Stand-in of the host platform: a copy of a module's root setup that is changed and then committed as a whole.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;

public class ModifiableRootModel {
    private final Module myModule;
    private Sdk mySdk;
    private boolean mySdkInherited;

    public ModifiableRootModel(Module module) {
        myModule = module;
        ModuleRootManager manager = ModuleRootManager.getInstance(module);
        mySdkInherited = manager.isSdkInherited();
        mySdk = mySdkInherited ? null : manager.getSdk();
    }

    public Module getModule() {
        return myModule;
    }

    public void setSdk(Sdk sdk) {
        mySdk = sdk;
        mySdkInherited = false;
    }

    /** The module's roots become those of this model. */
    public void commit() {
        ModuleRootManagerImpl manager = (ModuleRootManagerImpl) ModuleRootManager.getInstance(myModule);
        if (mySdkInherited) manager.inheritSdk();
        else manager.setSdk(mySdk);
    }
}
