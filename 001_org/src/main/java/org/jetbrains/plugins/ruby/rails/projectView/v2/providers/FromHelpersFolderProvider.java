/*
 * Maps a file or folder under the Rails helpers root to the project-view node descriptors that
 * should be built or refreshed for it. Both public entry points go through createDescriptorFor and
 * differ only in the nodeFile flag: true when building nodes for an element, false when working
 * out which nodes to refresh after a change. A directory yields its helpers folder node plus any
 * matching controller folder nodes. A Ruby file that maps to a controller yields method, helper or
 * controller nodes, and any other file falls back to a file node or its folder node. The only
 * state is the static logger.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.providers;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.AbstractRailsPsiNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ControllerClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.HelperNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.MethodNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedHelpersFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedHelpersSubFolderNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class FromHelpersFolderProvider implements RailsProjectViewStructureProvider {
    /**
     * Used only for assertTrue checks on values the surrounding code expects to be present.
     */
    private static final Logger logger = Logger.getInstance(FromHelpersFolderProvider.class.getName());

    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor> createDescriptorToUpdate(@NotNull PsiElement changedParent,
                                                                        @NotNull VirtualFile file,
                                                                        @NotNull Module rubyOnRailsModule,
                                                                        ViewSettings viewSettings) {
        // Update path: nodeFile is false, so results name the folder, helper or controller that
        // holds the change, never a bare file node.
        return createDescriptorFor(false, changedParent, file, rubyOnRailsModule, viewSettings);
    }

    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor> createNodeDescriptorFor(@NotNull PsiElement element,
                                                                       @NotNull VirtualFile file,
                                                                       @NotNull Module rubyOnRailsModule,
                                                                       ViewSettings viewSettings) {
        // Creation path: nodeFile is true, so a file can yield its own FileNode, or a MethodNode
        // for a method inside a helper.
        return createDescriptorFor(true, element, file, rubyOnRailsModule, viewSettings);
    }

    /**
     * Narrows step by step: helpers root, then directory, then Ruby file, then qualified helper
     * name, then controller, then helper module. Each step that fails falls back to a coarser
     * descriptor or to an empty list.
     */
    private static List<? extends RailsNodeDescriptor> createDescriptorFor(boolean nodeFile,
                                                                           @NotNull PsiElement element,
                                                                           @NotNull VirtualFile file,
                                                                           @NotNull Module rubyOnRailsModule,
                                                                           ViewSettings viewSettings) {
        VirtualFile helpersRoot = RailsUtil.getHelpersRoot(rubyOnRailsModule);

        // A module without a helpers root, or a file outside it, gives nothing. The check is
        // non-strict, so the helpers root itself passes and is handled as a directory just below.
        if (helpersRoot == null || !VfsUtil.isAncestor(helpersRoot, file, false)) {
            return Collections.emptyList();
        }

        String fileName = file.getName();

        if (file.isDirectory()) {
            return createFolderWithControllerDescriptors(file, rubyOnRailsModule, viewSettings, helpersRoot);
        }

        // Non-Ruby files get a FileNode when nodes are built, but trigger no refresh on update.
        if (!RubyVirtualFileScanner.isRubyFile(fileName)) {
            if (nodeFile) {
                return createFileOrFolderDescriptor(true, file, rubyOnRailsModule, viewSettings, helpersRoot);
            }
            return Collections.emptyList();
        }

        VirtualFile parent = file.getParent();
        // A non-directory under the root lies strictly below it, so it has a parent here.
        logger.assertTrue(parent != null);
        // The name comes from the parent folder's URL relative to the helpers root plus the file
        // name. Null means the file does not follow the helper naming convention, so it is treated
        // as a plain file.
        String helperQualifiedName = HelpersConventions.getHelperQualifiedName(parent.getUrl(), helpersRoot.getUrl(), fileName);
        if (helperQualifiedName == null) {
            return createFileOrFolderDescriptor(nodeFile, file, rubyOnRailsModule, viewSettings, helpersRoot);
        }

        // A helper name with no matching controller is likewise shown as a plain file, or
        // refreshes its folder on update.
        RailsController controller = RailsController.fromQualifiedName(rubyOnRailsModule, helperQualifiedName);
        if (controller == null) {
            return createFileOrFolderDescriptor(nodeFile, file, rubyOnRailsModule, viewSettings, helpersRoot);
        }
        PsiElement changedElementForDesc = ProviderUtil.getChangedElementForDesc(nodeFile, element);

        RailsHelper helper = controller.getHelper();

        // Without a helper module or a usable element, creation shows the file itself. Update
        // refreshes both the file's folder and the controller class node, because either may now
        // show the file differently.
        if (helper == null || changedElementForDesc == null) {
            if (nodeFile) {
                return createFileOrFolderDescriptor(nodeFile, file, rubyOnRailsModule, viewSettings, helpersRoot);
            } else {
                return createHelperAndControllerDescriptors(file, rubyOnRailsModule, viewSettings, helpersRoot, controller);
            }
        }
        // The check is strict, so this branch covers elements inside the helper module but not the
        // module itself.
        if (PsiTreeUtil.isAncestor(helper.getRModule(), changedElementForDesc, true)) {
            if (nodeFile) {
                // Methods get their own node, tagged "CONTROLLERS_SUBTREE"; a module or file
                // element maps to the helper node. Any other element kind falls through to the
                // empty list at the end.
                if (changedElementForDesc instanceof RMethod) {
                    return Collections.singletonList((RailsNodeDescriptor) new MethodNode(rubyOnRailsModule,
                            (RMethod) changedElementForDesc, "CONTROLLERS_SUBTREE", viewSettings));
                } else if (changedElementForDesc instanceof RModule || changedElementForDesc instanceof RFile) {
                    return Collections.singletonList((RailsNodeDescriptor) new HelperNode(rubyOnRailsModule, helper.getRModule(), viewSettings));
                }
            } else {
                // A change inside the helper body only needs the helper node refreshed.
                return Collections.singletonList((RailsNodeDescriptor) new HelperNode(rubyOnRailsModule, helper.getRModule(), viewSettings));
            }
        } else {
            // Reached for the helper module itself or elements outside it. Creation shows the
            // helper node, while update refreshes the folder and controller nodes, since the
            // helper's identity may have changed.
            if (nodeFile) {
                return Collections.singletonList((RailsNodeDescriptor) new HelperNode(rubyOnRailsModule, helper.getRModule(), viewSettings));

            } else {
                return createHelperAndControllerDescriptors(file, rubyOnRailsModule, viewSettings, helpersRoot, controller);
            }
        }
        // Reached only when creating for an element inside the helper module that is neither a
        // method, a module nor a file.
        return Collections.emptyList();
    }

    /**
     * Returns exactly two entries, the file's folder node then the controller class node, in a
     * fixed-size list from Arrays.asList.
     */
    private static List<RailsNodeDescriptor> createHelperAndControllerDescriptors(VirtualFile file, Module rubyOnRailsModule, ViewSettings viewSettings, VirtualFile helpersRoot, RailsController controller) {
        return Arrays.<RailsNodeDescriptor>asList(createSubFolderNode(file.getParent(), rubyOnRailsModule, viewSettings, helpersRoot),
                new ControllerClassNode(rubyOnRailsModule, controller, viewSettings));
    }

    /**
     * nodeFile picks a FileNode, which is given the helpers root URL, when true. When false it
     * picks the node of the file's parent folder, or the root folder node when the parent is the
     * helpers root.
     */
    private static List<? extends RailsNodeDescriptor> createFileOrFolderDescriptor(boolean nodeFile,
                                                                                    VirtualFile file,
                                                                                    Module rubyOnRailsModule,
                                                                                    ViewSettings viewSettings, VirtualFile helpersRoot) {
        AbstractRailsPsiNodeDescriptor descriptor;
        if (nodeFile) {
            descriptor = new FileNode(rubyOnRailsModule, file, helpersRoot.getUrl(), viewSettings);
        } else {
            descriptor = createSubFolderNode(file.getParent(), rubyOnRailsModule, viewSettings, helpersRoot);
        }
        return Collections.singletonList(descriptor);
    }

    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor> createAffectedNodeDescriptorFor(@NotNull PsiElement element,
                                                                               @NotNull VirtualFile file,
                                                                               @NotNull Module rubyOnRailsModule,
                                                                               ViewSettings viewSettings) {
        // Helpers report no further affected nodes beyond those returned by the other two methods.
        return Collections.emptyList();
    }

    private static List<? extends RailsNodeDescriptor> createFolderWithControllerDescriptors(VirtualFile file,
                                                                                             Module rubyOnRailsModule,
                                                                                             ViewSettings viewSettings,
                                                                                             VirtualFile helpersRoot) {
        // The capacity is only a hint: the folder node plus however many controller folder nodes
        // are found.
        List<RailsNodeDescriptor> result = new ArrayList<RailsNodeDescriptor>(3);
        result.add(createSubFolderNode(file, rubyOnRailsModule, viewSettings, helpersRoot));

        VirtualFile controllersRoot = RailsUtil.getControllersRoot(rubyOnRailsModule);
        if (controllersRoot != null) {
            // The helper folder's path relative to the helpers root locates the controllers folder
            // with the same relative path. For a folder under the root it is asserted non-null.
            String relativePathOfHelperFolder = HelpersConventions.getRelativePathOfHelperFolder(file.getUrl(), rubyOnRailsModule);
            logger.assertTrue(relativePathOfHelperFolder != null);
            List<? extends RailsNodeDescriptor> controllerFolder = ProviderUtil.getControllerFolderNodeBy(relativePathOfHelperFolder, controllersRoot, rubyOnRailsModule, viewSettings);
            // Null means no matching controller folder, leaving only the helper folder node in the
            // result.
            if (controllerFolder != null) {
                result.addAll(controllerFolder);
            }
        }

        return result;
    }

    private static UnclassifiedHelpersSubFolderNode createSubFolderNode(VirtualFile helperFolder,
                                                                        Module rubyOnRailsModule,
                                                                        ViewSettings viewSettings,
                                                                        VirtualFile helpersRoot) {
        // The helpers root maps to the top-level helpers folder node, which the return type shows
        // is a subtype of the sub-folder node. Any deeper folder gets its own sub-folder node.
        if (helperFolder.equals(helpersRoot)) {
            final UnclassifiedHelpersFolderNode helpersFolder = UnclassifiedHelpersFolderNode.create(rubyOnRailsModule, viewSettings);
            // create may return null; the assertion logs that case, but null is still returned to
            // the caller.
            logger.assertTrue(helpersFolder != null);
            return helpersFolder;
        } else {
            return new UnclassifiedHelpersSubFolderNode(rubyOnRailsModule, helperFolder, viewSettings);
        }
    }
}
