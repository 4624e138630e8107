// Stand-in of the host platform: a project's SDK, and its content made of its modules' content roots.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VfsUtilCore;
import java.util.ArrayList;
import java.util.List;

public class ProjectRootManagerImpl extends ProjectRootManager {
    private final Project myProject;
    private Sdk myProjectSdk;

    public ProjectRootManagerImpl(Project project) {
        myProject = project;
    }

    @Override
    public Sdk getProjectSdk() {
        return myProjectSdk;
    }

    @Override
    public void setProjectSdk(Sdk sdk) {
        myProjectSdk = sdk;
    }

    /** Content is what lies under a module's content root; the stand-in knows no libraries. */
    @Override
    public ProjectFileIndex getFileIndex() {
        return new ProjectFileIndex() {
            @Override
            public boolean isInContent(VirtualFile file) {
                for (Module module : ModuleManager.getInstance(myProject).getModules()) {
                    if (ModuleRootManager.getInstance(module).getFileIndex().isInContent(file)) return true;
                }
                return false;
            }

            @Override
            public boolean isInLibrarySource(VirtualFile file) {
                return false;
            }

            @Override
            public boolean isInLibraryClasses(VirtualFile file) {
                return false;
            }

            @Override
            public java.util.List<com.intellij.openapi.roots.OrderEntry> getOrderEntriesForFile(VirtualFile file) {
                java.util.List<com.intellij.openapi.roots.OrderEntry> result = new java.util.ArrayList<>();
                for (Module module : ModuleManager.getInstance(myProject).getModules()) {
                    for (com.intellij.openapi.roots.OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
                        VirtualFile[] roots = entry instanceof com.intellij.openapi.roots.JdkOrderEntry && ((com.intellij.openapi.roots.JdkOrderEntry) entry).getJdk() != null
                            ? ((com.intellij.openapi.roots.JdkOrderEntry) entry).getJdk().getRootProvider().getFiles(com.intellij.openapi.roots.OrderRootType.CLASSES)
                            : entry instanceof com.intellij.openapi.roots.LibraryOrderEntry && ((com.intellij.openapi.roots.LibraryOrderEntry) entry).getLibrary() != null
                              ? ((com.intellij.openapi.roots.LibraryOrderEntry) entry).getLibrary().getFiles() : new VirtualFile[0];
                        for (VirtualFile root : roots) {
                            if (com.intellij.openapi.vfs.VfsUtilCore.isAncestor(root, file, false)) {
                                result.add(entry);
                                break;
                            }
                        }
                    }
                }
                return result;
            }
        };
    }
}
