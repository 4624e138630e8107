// Stand-in of the host platform: a module's content roots and SDK, as set up in the project structure.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ModuleRootManagerImpl extends ModuleRootManager {
    private final List<VirtualFile> myContentRoots = new ArrayList<>();
    private final Module myModule;
    private Sdk mySdk;
    private boolean mySdkInherited = true;

    public ModuleRootManagerImpl(Module module) {
        myModule = module;
    }

    public void addContentRoot(VirtualFile root) {
        myContentRoots.add(root);
    }

    /** Gives the module an SDK of its own. */
    public void setSdk(Sdk sdk) {
        mySdk = sdk;
        mySdkInherited = false;
        ProjectRootManagerImpl.rootsChanged(myModule.getProject());
    }

    public void inheritSdk() {
        mySdk = null;
        mySdkInherited = true;
        ProjectRootManagerImpl.rootsChanged(myModule.getProject());
    }

    @Override
    public boolean isSdkInherited() {
        return mySdkInherited;
    }

    /** The module's own SDK, or the project's when the module inherits it. */
    @Override
    public Sdk getSdk() {
        return mySdkInherited ? ProjectRootManager.getInstance(myModule.getProject()).getProjectSdk() : mySdk;
    }

    @Override
    public VirtualFile[] getContentRoots() {
        return myContentRoots.toArray(new VirtualFile[0]);
    }

    @Override
    public OrderEntry[] getOrderEntries() {
        return new OrderEntry[0];
    }

    /** A file is in the content when it lies under a content root. */
    @Override
    public ModuleFileIndex getFileIndex() {
        return file -> {
            for (VirtualFile f = file; f != null; f = f.getParent()) {
                if (myContentRoots.contains(f)) return true;
            }
            return false;
        };
    }

    private final List<VirtualFile> mySourceRoots = new java.util.ArrayList<>();

    public void addSourceRoot(VirtualFile root) {
        mySourceRoots.add(root);
    }

    @Override
    public VirtualFile[] getSourceRoots() {
        return mySourceRoots.toArray(new VirtualFile[0]);
    }

    @Override
    public Module getModule() {
        return myModule;
    }
}
