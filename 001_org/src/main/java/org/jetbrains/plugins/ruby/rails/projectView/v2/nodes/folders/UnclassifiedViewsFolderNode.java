/*
 * Builds the project-view node for content under the module's views root that no controller
 * claims, labelled with the unclassified title. The static factory resolves the views root from
 * the module's Rails paths, and the constructor also records the shared-partials and layouts URLs.
 * Directory processing drops those two URLs, then defers to the parent class, which also drops
 * controller view folders. Child nodes come from the inherited factory as plain sub-folder nodes,
 * so only this node applies the shared-partials and layouts skip.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class UnclassifiedViewsFolderNode extends UnclassifiedViewsSubFolderNode {
    /**
     * Read once per class load, and returned as the name for every folder this node presents.
     */
    @NotNull
    private static final String partialsPresentableName = RBundle.message("rails.project.module.view.nodes.views.partial.presentable");
    /**
     * Null when the module has no Rails paths; processDirectory then skips nothing by this URL,
     * since equals(null) is false.
     */
    private final String sharedPartialsRootUrl;
    private final String layoutsRootUrl;

    protected UnclassifiedViewsFolderNode(@NotNull Module module, @NotNull VirtualFile viewsRootDir, ViewSettings viewSettings) {
        super(module, viewsRootDir, viewSettings);
        // The super constructor has already asserted non-null Rails paths, so the null branches
        // below matter only when assertions are disabled.
        final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
        //noinspection ConstantConditions
        sharedPartialsRootUrl = railsAppPaths != null ? railsAppPaths.getDefaultSharedPartialsRootURL() : null;
        //noinspection ConstantConditions
        layoutsRootUrl = railsAppPaths != null ? railsAppPaths.getLayoutsRootURL() : null;
    }

    @Nullable
    public static UnclassifiedViewsFolderNode create(@NotNull Module module, ViewSettings viewSettings) {
        final VirtualFile dir = findViewsRootDir(module);
        // findViewsRootDir asserts the directory exists, so this null return is reached only when
        // assertions are off.
        if (dir == null) return null;
        return new UnclassifiedViewsFolderNode(module, dir, viewSettings);
    }

    @Override
    @NotNull
    public RailsNodeDescriptor.SortInfo getSortInformation() {
        return RailsNodeDescriptor.SortInfo.VIEWS_PARTIAL_FOLDER;
    }

    @Override
    protected void processDirectory(final List<AbstractTreeNode> result, final VirtualFile dir) {
        // skip the shared partials and layouts directories
        final String dirUrl = dir.getUrl();
        // Matching is on the exact URL string, so a directory is skipped only when its URL equals
        // one of the recorded roots.
        if (dirUrl.equals(sharedPartialsRootUrl) || dirUrl.equals(layoutsRootUrl)) {
            return;
        }
        super.processDirectory(result, dir);
    }

    @Override
    @NotNull
    protected String getFolderPresentableName(@NotNull final VirtualFile dir) {
        // The label is the same for every directory, whatever is passed in.
        return partialsPresentableName;
    }

    @Override
    protected void updateImpl(PresentationData data) {
        super.updateImpl(data);
        // Set after super.updateImpl so these values replace any icon or location string the
        // parent has already written.
        data.setIcon(RubyIcons.Rails.ProjectView.Incomplete_closed);
        data.setLocationString(RailsModuleNode.UNCLASSIFIED_TITLE);
    }

    /**
     * Turns the views root URL into a VirtualFile through the VFS and asserts that it exists.
     */
    private static VirtualFile findViewsRootDir(final Module module) {
        final String viewsRootDirUrl = getViewsRootDirUrl(module);
        final VirtualFile viewsRootDir = VirtualFileManager.getInstance().findFileByUrl(viewsRootDirUrl);
        assert viewsRootDir != null;
        return viewsRootDir;
    }
}
