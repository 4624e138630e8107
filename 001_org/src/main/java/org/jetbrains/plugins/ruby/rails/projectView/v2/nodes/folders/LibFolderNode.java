/*
 * Shows a Rails module's lib directory as a project-view folder node. The constructor resolves the
 * folder from the module's Rails paths, turning the libs root URL into a file, and hands it to the
 * base node. While listing children, any entry that is a standard assets root is hidden. Every
 * directory gets the same bundle label, and the node sorts in the lib-folder slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class LibFolderNode extends FolderNode
{
    /**
     * Read from the bundle once, when the class loads, and returned for any directory passed in.
     */
    private static final String presentableName = RBundle.message("rails.project.module.view.nodes.lib.presentable");

    public LibFolderNode(@NotNull final Module module, final ViewSettings viewSettings) {
        // The root has to be resolved before the base constructor runs, so a static helper does it
        // here. The module must have Rails paths and the lib directory must exist, or the
        // assertions fail when enabled.
        super(module, findLibsRoot(module), viewSettings);
    }

    @NotNull
    @Override
    protected String getFolderPresentableName(@NotNull final VirtualFile dir) {
        return presentableName;
    }

    @Override
    protected boolean skipFileOrDir(@NotNull final VirtualFile childFileOrDir) {
        // skip standard assets roots
        final VirtualFile file = getVirtualFile();
        assert file != null;

        // A true result hides the child; the node's own folder is passed in so that assets roots
        // can be matched relative to it.
        return SprocketsUtil.isStdAssetsRoot(getRailsAssetsRoots(), file, childFileOrDir);
    }

    private static VirtualFile findLibsRoot(final Module module) {
        final String url = getLibsRootUrl(module);
        final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
        assert file != null;
        return file;
    }

    /**
     * The URL comes straight from the module's Rails path configuration rather than being built
     * from the application home.
     */
    private static String getLibsRootUrl(final Module module) {
        final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        assert paths != null;
        return paths.getLibsRootURL();
    }

    @Override
    protected String getTestPresentationImpl(@NotNull final NodeId nodeId,
                                             @NotNull final PsiElement psiElement) {
        final VirtualFile file = getVirtualFile();
        assert file != null;
        // Gives the prefixed label used in test output, for example "Lib: " followed by the bundle
        // label.
        return "Lib: " + getFolderPresentableName(file);
    }

    @NotNull
    @Override
    public RailsNodeDescriptor.SortInfo getSortInformation() {
        return RailsNodeDescriptor.SortInfo.LIB_FOLDER;
    }

}
