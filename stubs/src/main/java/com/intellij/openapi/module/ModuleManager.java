// Stand-in of the host platform: a project's modules. Unless the project registers a module manager of its
// own, the project has one module, named as the project, whose content root is the project's folder.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;

import java.util.Map;
import java.util.WeakHashMap;

public class ModuleManager {
    private static final Map<Project, ModuleManager> ourDefaults = new WeakHashMap<>();
    private final Module[] myModules;

    protected ModuleManager(Module... modules) {
        myModules = modules;
    }

    public static ModuleManager getInstance(Project project) {
        ModuleManager manager = project.getComponent(ModuleManager.class);
        if (manager != null) return manager;
        synchronized (ourDefaults) {
            return ourDefaults.computeIfAbsent(project, p -> {
                ModuleImpl module = new ModuleImpl(p.getName(), p);
                if (p.getBaseDir() != null) ((ModuleRootManagerImpl) ModuleRootManager.getInstance(module)).addContentRoot(p.getBaseDir());
                return new ModuleManager(module);
            });
        }
    }

    public Module[] getModules() {
        return myModules.clone();
    }

    public Module findModuleByName(String name) {
        for (Module module : getModules()) {
            if (module.getName().equals(name)) return module;
        }
        return null;
    }
}
