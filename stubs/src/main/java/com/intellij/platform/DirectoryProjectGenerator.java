// Stand-in of the host platform: a kind of new project (empty, framework app...), which fills a freshly opened
// project folder from the settings its wizard step gathered.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface DirectoryProjectGenerator<T> {
    String getName();

    void generateProject(Project project, VirtualFile baseDir, T settings, Module module);
}
