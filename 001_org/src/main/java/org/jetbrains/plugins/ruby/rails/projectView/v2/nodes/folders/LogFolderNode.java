/*
 * Shows a Rails module's log directory as a project-view folder node with its own icon. The
 * folder's URL is built from the Rails application home URL, then resolved to a file before the
 * base node is created. The test label uses a "log: " prefix.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public class LogFolderNode extends FolderNode
{

    public LogFolderNode(@NotNull final Module module, final ViewSettings viewSettings) {

        // The static helper runs before the base constructor; a missing Rails configuration or log
        // directory fails an assertion when assertions are enabled.
        super(module, findLogRoot(module), viewSettings);
    }

    private static VirtualFile findLogRoot(final Module module) {
        final String url = getLogRootUrl(module);
        final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
        assert file != null;
        return file;
    }

    private static String getLogRootUrl(final Module module) {
        final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        assert paths != null;
        // Unlike the lib node, the log URL is derived from the application home URL, not taken
        // from a stored path.
        return StandardRailsPaths.buildLogUrl(paths.getRailsApplicationHomeURL());
    }

    @Override
    protected String getTestPresentationImpl(@NotNull final NodeId nodeId,
                                             @NotNull final PsiElement psiElement) {
        final VirtualFile file = getVirtualFile();
        assert file != null;
        return "log: " + getFolderPresentableName(file);
    }


    @Override protected void updateImpl(final PresentationData data) {
        super.updateImpl(data);
        // Set after the base update so that this icon replaces whatever icon the base presentation
        // assigned.
        data.setIcon(RubyIcons.Rails.ProjectView.Log_folder_closed);
    }
}
