// Stand-in of the host platform: hears of modules added to or removed from a project.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;

public interface ModuleListener {
    default void moduleAdded(Project project, Module module) {
    }

    default void moduleRemoved(Project project, Module module) {
    }

    default void beforeModuleRemoved(Project project, Module module) {
    }
}
