// Stand-in of the host platform: sets up a project opened on a folder (its SDK, modules...).
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;

public interface DirectoryProjectConfigurator {
    void configureProject(Project project, VirtualFile baseDir, Ref<Module> moduleRef);
}
