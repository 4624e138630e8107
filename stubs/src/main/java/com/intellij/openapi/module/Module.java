// Stand-in of the host platform: a module of a project, with its own components.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;

public interface Module extends ComponentManager {
    String getName();

    Project getProject();

    <T> T getUserData(com.intellij.openapi.util.Key<T> key);

    <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value);

    /** The file the module is kept in, if it has one. */
    default com.intellij.openapi.vfs.VirtualFile getModuleFile() {
        return null;
    }

    /** The path of the module's file: the one it is kept in, else PROJECT/NAME.iml. */
    default String getModuleFilePath() {
        com.intellij.openapi.vfs.VirtualFile file = getModuleFile();
        return file != null ? file.getPath() : getProject().getBasePath() + "/" + getName() + ".iml";
    }
}
