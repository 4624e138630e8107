// Stand-in of the host platform: a module of a project, with its root manager and other components.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class ModuleImpl implements Module {
    private final String myName;
    private final Project myProject;
    private final Map<Class<?>, Object> myComponents = new HashMap<>();
    private boolean myDisposed;

    public ModuleImpl(String name, Project project) {
        myName = name;
        myProject = project;
        myComponents.put(ModuleRootManager.class, new ModuleRootManagerImpl(this));
    }

    @Override
    public String getName() {
        return myName;
    }

    @Override
    public Project getProject() {
        return myProject;
    }

    public <T> void registerComponent(Class<T> key, T component) {
        myComponents.put(key, component);
    }

    @Override
    public <T> T getComponent(Class<T> interfaceClass) {
        return interfaceClass.cast(myComponents.get(interfaceClass));
    }

    @Override
    public boolean isDisposed() {
        return myDisposed;
    }

    /**
     * Only marks the module disposed; unlike the platform's module, its components are not
     * disposed with it.
     */
    @Override
    public void dispose() {
        myDisposed = true;
    }

    @Override
    public String toString() {
        return "Module: '" + myName + "'";
    }

    private final com.intellij.openapi.util.UserDataHolderBase myUserData = new com.intellij.openapi.util.UserDataHolderBase();

    @Override
    public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
        return myUserData.getUserData(key);
    }

    @Override
    public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
        myUserData.putUserData(key, value);
    }

    /** The module's NAME.iml, in the project's folder or its .idea folder, if there is one. */
    @Override
    public com.intellij.openapi.vfs.VirtualFile getModuleFile() {
        // Guesses the file under the project folder; the platform takes each module's own stored
        // .iml path instead.
        String base = myProject.getBasePath();
        if (base == null) return null;
        for (java.io.File file : new java.io.File[]{new java.io.File(base, myName + ".iml"), new java.io.File(base, ".idea/" + myName + ".iml")}) {
            if (file.isFile()) return com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(file);
        }
        return null;
    }
}
