/*
 * Folder node for views subdirectories that map to no controller. The parent receives the module's
 * views root URL as its root. processDirectory asks RailsController.fromViewsFolder whether a
 * directory belongs to a controller and drops it if so. Each remaining subdirectory becomes
 * another node of this type, so the filter repeats at every depth.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public class UnclassifiedViewsSubFolderNode extends FolderSubFolderNode {
    public UnclassifiedViewsSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings viewSettings) {
        super(module, directory, getViewsRootDirUrl(module), viewSettings);
    }

    /**
     * Requires Rails paths for the module, checked only by assertion; the constructor calls this
     * before super runs.
     */
    protected static String getViewsRootDirUrl(Module module) {
        final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
        assert railsAppPaths != null;
        return railsAppPaths.getViewsRootURL();
    }

    @Override
    protected String getTestPresentationImpl(@NotNull final NodeId nodeId, @NotNull final PsiElement psiElement) {
        final VirtualFile dir = getVirtualFile();
        assert dir != null;
        // For example, a folder presented as "shared" gives "Views[partial]: shared".
        return "Views[partial]: " + getFolderPresentableName(dir);
    }

    @Override
    protected void processDirectory(final List<AbstractTreeNode> result, final VirtualFile dir) {
        // check if dir is a controller subdir
        final RailsController controller = RailsController.fromViewsFolder(getModule(), dir.getUrl());
        // Returning before super means a controller directory adds nothing to result.
        if (controller != null) return;

        super.processDirectory(result, dir);
    }

    @Override
    protected AbstractFolderNode createFolderNode(@NotNull final Module module, @NotNull final VirtualFile subDir) {
        // Passes on the settings of this node so the whole subtree shares one ViewSettings.
        return new UnclassifiedViewsSubFolderNode(module, subDir, getSettings());
    }

}
