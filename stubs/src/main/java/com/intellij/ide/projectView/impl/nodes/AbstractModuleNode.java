// Stand-in of the host platform: the node of a module in a project view.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class AbstractModuleNode extends ProjectViewNode<Module> {
    protected AbstractModuleNode(Project project, Module module, ViewSettings viewSettings) {
        super(project, module, viewSettings);
    }

    /** Shows the module's name; a disposed module shows nothing. */
    @Override
    public void update(PresentationData presentation) {
        final Module module = getValue();
        if (module != null && !module.isDisposed()) {
            presentation.setPresentableText(module.getName());
        }
    }

    /** Files under the module's content roots. */
    @Override
    public boolean contains(VirtualFile file) {
        final Module module = getValue();
        if (module == null || module.isDisposed()) return false;
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
            if (VfsUtilCore.isAncestor(root, file, false)) return true;
        }
        return false;
    }
}
