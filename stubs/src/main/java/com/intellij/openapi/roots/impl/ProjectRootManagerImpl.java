// Stand-in of the host platform: a project's SDK, and its content made of its modules' content roots.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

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
        rootsChanged(myProject);
    }

    /** Tells the project's root listeners that the roots (here: an SDK) of its modules changed. */
    static void rootsChanged(Project project) {
        project.getMessageBus().syncPublisher(com.intellij.ProjectTopics.PROJECT_ROOTS).rootsChanged(new com.intellij.openapi.roots.ModuleRootEvent(project));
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

            /** The SDK entries of the modules whose SDK holds the file among its class roots. */
            @Override
            public List<OrderEntry> getOrderEntriesForFile(VirtualFile file) {
                List<OrderEntry> result = new ArrayList<>();
                for (Module module : ModuleManager.getInstance(myProject).getModules()) {
                    for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
                        Sdk sdk = entry instanceof JdkOrderEntry ? ((JdkOrderEntry) entry).getJdk() : null;
                        if (sdk == null) continue;
                        for (VirtualFile root : sdk.getRootProvider().getFiles(OrderRootType.CLASSES)) {
                            if (VfsUtilCore.isAncestor(root, file, false)) {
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
