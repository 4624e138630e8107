/*
 * Node for the module's vendor directory. Before super is called, the constructor resolves the
 * vendor root URL from the module's Rails paths and looks it up in the VFS. Both steps are checked
 * only by assertion, so the module needs Rails paths and an existing vendor directory.
 * skipFileOrDir hides each child that SprocketsUtil reports as a standard assets root, given the
 * Rails asset roots and the vendor directory. The sort information puts this node in the
 * vendor-folder slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class VendorFolderNode extends FolderNode {
    public VendorFolderNode(@NotNull Module module,  ViewSettings settings) {
        // findVendorRootDir runs as a constructor argument, so its lookups and assertions happen
        // before the parent is set up.
        super(module, findVendorRootDir(module), settings);
    }

    @Override
    protected String getTestPresentationImpl(@NotNull final NodeId nodeId, @NotNull final PsiElement psiElement) {
        final VirtualFile vendorRootDir = getVirtualFile();
        assert vendorRootDir != null;
        // For example, a folder presented as "vendor" gives "Vendor: vendor".
        return "Vendor: " + getFolderPresentableName(vendorRootDir);
    }

    private static String getVendorRootDirUrl(Module module) {
        final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
        assert railsAppPaths != null;
        return railsAppPaths.getVendorRootURL();
    }

    @Override
    protected boolean skipFileOrDir(@NotNull final VirtualFile childFileOrDir) {
        final VirtualFile vendorRootDir = getVirtualFile();
        assert vendorRootDir != null;
        // The decision is left entirely to SprocketsUtil, which compares the child against the
        // asset roots relative to the vendor directory.
        return SprocketsUtil.isStdAssetsRoot(getRailsAssetsRoots(), vendorRootDir, childFileOrDir);
    }

    private static VirtualFile findVendorRootDir(final Module module) {
        final String vendorRootDirUrl = getVendorRootDirUrl(module);
        // A URL that the VFS cannot resolve fails the assertion below rather than producing a node
        // for a missing directory.
        final VirtualFile viewsRootDir = VirtualFileManager.getInstance().findFileByUrl(vendorRootDirUrl);
        assert viewsRootDir != null;
        return viewsRootDir;
    }

    @Override
    @NotNull
    public RailsNodeDescriptor.SortInfo getSortInformation() {
        return RailsNodeDescriptor.SortInfo.VENDOR_FOLDER;
    }
}
