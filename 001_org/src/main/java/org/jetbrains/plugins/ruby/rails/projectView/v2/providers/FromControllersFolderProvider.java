/*
 * Turns a PSI element in a Rails module's controllers directory into project-view node
 * descriptors. Both public entry points delegate to one routine and differ only in whether the
 * element is attached to the descriptor. That routine dispatches on the file: directories become
 * folder nodes, the application controller file and other Ruby files get a container descriptor
 * from ProviderUtil, and other files become plain file nodes or nothing. A container descriptor is
 * replaced by a controller-class or action node when its element is a controller class or an
 * action method. Files outside the controllers root produce an empty list.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.providers;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.AbstractRailsPsiNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ActionNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ControllerClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ApplicationFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllersFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllersSubFolderNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class FromControllersFolderProvider implements RailsProjectViewStructureProvider {
    /**
     * Used only to assert that ControllersFolderNode.create returned a descriptor for the
     * controllers root.
     */
    private static final Logger LOG = Logger.getInstance(FromControllersFolderProvider.class.getName());

    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor> createDescriptorToUpdate(@NotNull final PsiElement changedParent,
                                                                        @NotNull final VirtualFile file,
                                                                        @NotNull final Module rubyOnRailsModule,
                                                                        final ViewSettings viewSettings) {
        // Passes false, so on the update path a non-Ruby file yields an empty list instead of a
        // FileNode.
        return createDescriptorFor(false, changedParent, file, rubyOnRailsModule, viewSettings);
    }


    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor> createNodeDescriptorFor(@NotNull final PsiElement element,
                                                                       @NotNull final VirtualFile file,
                                                                       @NotNull final Module rubyOnRailsModule,
                                                                       final ViewSettings viewSettings) {
        // Passes true, so a non-Ruby file under the controllers tree still gets its own FileNode.
        return createDescriptorFor(true, element, file, rubyOnRailsModule, viewSettings);
    }

    /**
     * Returns an empty list when the module has no controllers root or the file lies outside it.
     * Otherwise it returns one descriptor, or two when the folder resolved is the controllers root
     * itself.
     */
    private static List<? extends RailsNodeDescriptor> createDescriptorFor(final boolean addPsiElementToDescriptor,
                                                                           @NotNull final PsiElement element,
                                                                           @NotNull final VirtualFile file,
                                                                           @NotNull final Module rubyOnRailsModule,
                                                                           final ViewSettings viewSettings) {
        final VirtualFile controllersRoot = RailsUtil.getControllersRoot(rubyOnRailsModule);
        // isAncestor is called with strict set to false, so the controllers root directory itself
        // passes the check and reaches the directory branch.
        if (controllersRoot != null && VfsUtilCore.isAncestor(controllersRoot, file, false)) {
            StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(rubyOnRailsModule);
            assert railsAppPaths != null;

            // Directories are handled first, so the application-controller and Ruby-file checks
            // below only ever see regular files.
            if (file.isDirectory()) {
                return createFolderDescriptors(file, rubyOnRailsModule, viewSettings, controllersRoot);
            }
            // The application controller is placed in the "APPLICATION" subtree rather than
            // "CONTROLLERS_SUBTREE". When no container descriptor can be built, it is shown as the
            // application folder node.
            if (ControllersConventions.isApplicationControllerFile(file, rubyOnRailsModule)) {
                final AbstractRailsPsiNodeDescriptor descriptorFromControllers =
                        tryToCreateDescriptorForRContainer(addPsiElementToDescriptor, element, rubyOnRailsModule,
                                                           "APPLICATION", viewSettings);
                if (descriptorFromControllers != null) {
                    return Collections.singletonList(descriptorFromControllers);
                } else {
                    return Collections.<RailsNodeDescriptor>singletonList(new ApplicationFolderNode(rubyOnRailsModule, viewSettings));
                }
            }
            final VirtualFile parentFolder = file.getParent();
            // A regular file that passed the ancestor check is strictly below the controllers
            // root, so it always has a parent here.
            assert parentFolder != null;
            if (RubyVirtualFileScanner.isRubyFile(file.getName())) {
                final AbstractRailsPsiNodeDescriptor descriptorFromControllers =
                        tryToCreateDescriptorForRContainer(addPsiElementToDescriptor, element, rubyOnRailsModule,
                                                           "CONTROLLERS_SUBTREE", viewSettings);
                if (descriptorFromControllers != null) {
                    return Collections.singletonList(descriptorFromControllers);
                } else {
                    // Заменяем свой родитель на папку, в которой лежит.
                    return createFolderDescriptors(parentFolder, rubyOnRailsModule, viewSettings, controllersRoot);
                }
            } else if (addPsiElementToDescriptor) {
                // Only reached when addPsiElementToDescriptor is true, so non-Ruby files appear as
                // plain file nodes only on the creation path.
                return Collections.<RailsNodeDescriptor>singletonList(
                        new FileNode(rubyOnRailsModule, file, "CONTROLLERS_SUBTREE", viewSettings));
            } else {
                return Collections.emptyList();
            }
        } else {
            // Files outside the controllers tree belong to other providers, so nothing is
            // contributed here.
            return Collections.emptyList();
        }
    }

    private static List<? extends RailsNodeDescriptor> createFolderDescriptors(final VirtualFile folder,
                                                                               final Module rubyOnRailsModule,
                                                                               final ViewSettings viewSettings,
                                                                               final VirtualFile controllersRoot) {
        // Comparing.equal is null-tolerant, but the caller always passes a non-null folder here.
        if (Comparing.equal(folder, controllersRoot)) {
            final List<RailsNodeDescriptor> result = new ArrayList<RailsNodeDescriptor>(3);
            final ControllersFolderNode descriptor =
                    ControllersFolderNode.create(rubyOnRailsModule, viewSettings);
            LOG.assertTrue(descriptor != null);
            result.add(descriptor);
            // The controllers root expands to two sibling descriptors, the controllers folder
            // first and the application folder second, because the application controller is shown
            // under its own folder.
            result.add(new ApplicationFolderNode(rubyOnRailsModule, viewSettings));
            return result;
        } else {
            // Any deeper directory, or the parent of a Ruby file with no container descriptor,
            // maps to a single subfolder node.
            return Collections.<RailsNodeDescriptor>singletonList(
                    new ControllersSubFolderNode(rubyOnRailsModule, folder, viewSettings));
        }
    }

    /**
     * Builds the generic descriptor through ProviderUtil, then upgrades it to a more specific node
     * when its PSI element is a controller class or an action method. Returns null only when
     * ProviderUtil returns null.
     */
    @Nullable
    private static AbstractRailsPsiNodeDescriptor tryToCreateDescriptorForRContainer(final boolean addPsiElementToDescriptor,
                                                                                     @NotNull final PsiElement element,
                                                                                     @NotNull final Module rubyOnRailsModule,
                                                                                     @Nullable final String associatedVirtualFileSubtreeId,
                                                                                     final ViewSettings viewSettings) {
        final AbstractRailsPsiNodeDescriptor descriptor =
                ProviderUtil.tryToCreateDescriptorForRContainer(addPsiElementToDescriptor, element, rubyOnRailsModule,
                                                                associatedVirtualFileSubtreeId, viewSettings);
        if (descriptor != null) {
            // The descriptor's value is cast to NodeId, so this relies on ProviderUtil producing
            // descriptors whose value is a NodeId.
            final PsiElement psiElement = ((NodeId) descriptor.getValue()).getPsiElement();
            if (psiElement instanceof RClass) {
                // When fromClass returns null, the class is treated as a non-controller and the
                // generic descriptor is kept.
                final RailsController controller = RailsController.fromClass((RClass) psiElement);
                if (controller != null) {
                    // The new ControllerClassNode is built from the controller model, and the
                    // descriptor from ProviderUtil is discarded.
                    return new ControllerClassNode(rubyOnRailsModule, controller, viewSettings);
                } else {
                    return descriptor;
                }
            } else if (psiElement instanceof RMethod) {
                // Проверка того, что метод является действием контроллера.
                final RailsAction action = RailsAction.fromMethod((RMethod) psiElement);
                // A method that RailsAction does not recognise as an action keeps the generic
                // descriptor.
                if (action == null) {
                    return descriptor;
                }
                // The new ActionNode wraps the same RMethod, replacing the generic descriptor.
                return new ActionNode(rubyOnRailsModule, (RMethod) psiElement, viewSettings);
            }
        }
        // Reached when ProviderUtil returned null, or when the element is neither an RClass nor an
        // RMethod. In the second case the generic descriptor is returned unchanged.
        return descriptor;
    }

    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor> createAffectedNodeDescriptorFor(@NotNull final PsiElement element,
                                                                               @NotNull final VirtualFile file,
                                                                               @NotNull final Module rubyOnRailsModule,
                                                                               final ViewSettings viewSettings) {
        // Always returns an empty list, so this provider never reports additional affected nodes
        // for an element.
        return Collections.emptyList();
    }
}
