/*
 * Maps a file or folder under a Rails module's views directory to the project-view node
 * descriptors that should represent it. Both public entry points delegate to one dispatcher with a
 * flag: true asks for the node that shows the file itself, and false asks for the enclosing node
 * that must be refreshed after the file changes. The dispatcher tests the views root first, then
 * the layouts root, then the default shared-partials root, and otherwise falls back to
 * controller-based classification. The first matching branch wins, so a file under the layouts
 * root is never classified through its controller. Affected-node lookups always return an empty
 * list.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.providers;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ActionNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ControllerClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.LayoutNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ViewNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllerPartialsFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllerPartialsSubFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LayoutsFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LayoutsSubFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.SharedPartialsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.SharedPartialsSubFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedViewsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedViewsSubFolderNode;

public class FromViewsFolderProvider implements RailsProjectViewStructureProvider {

    /**
     * Used only for the non-null checks on the result of UnclassifiedViewsFolderNode.create.
     */
    private static final Logger logger = Logger.getInstance(FromViewsFolderProvider.class.getName());

    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor>
    createDescriptorToUpdate(@NotNull final PsiElement changedParent,
                             @NotNull final VirtualFile file,
                             @NotNull final Module rubyOnRailsModule,
                             final ViewSettings viewSettings) {
        // A false flag makes each branch return the parent-side node to rebuild, such as the
        // module node for the views root, rather than a node for the file.
        return createDescriptorFor(false, changedParent, file,
                rubyOnRailsModule, viewSettings);
    }

    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor>
    createNodeDescriptorFor(@NotNull PsiElement element,
                            @NotNull VirtualFile file,
                            @NotNull Module rubyOnRailsModule,
                            ViewSettings settings) {
        // A true flag returns the node that displays the given file, such as a ViewNode for a
        // recognised view.
        return createDescriptorFor(true, element, file,
                rubyOnRailsModule, settings);
    }

    /**
     * Returns an empty list for files outside the views root or when the module has no views root;
     * callers depend on that empty result meaning this provider does not handle the file.
     */
    private List<? extends RailsNodeDescriptor>
    createDescriptorFor(final boolean createNode, @NotNull final PsiElement element, @NotNull final VirtualFile file, @NotNull final Module rubyOnRailsModule, final ViewSettings settings) {

        // VfsUtil.isAncestor with strict=false also accepts the root itself, so the views
        // directory passes this check and is handled by the equality test below.
        final VirtualFile viewsRoot = RailsUtil.getViewsRoot(rubyOnRailsModule);
        // is it under "views" root directory
        if (viewsRoot == null || !VfsUtil.isAncestor(viewsRoot, file, false)) {
            return Collections.emptyList();
        }

        // view Root dir
        if (Comparing.equal(viewsRoot, file)) {
            // The views root is shown as the unclassified-views folder, and its parent in the tree
            // is the module node itself.
            if (createNode) {
                final UnclassifiedViewsFolderNode viewNode =
                        UnclassifiedViewsFolderNode.create(rubyOnRailsModule,
                                settings);
                logger.assertTrue(viewNode != null);
                return Collections.singletonList(viewNode);
            } else {
                return Collections.singletonList(new RailsModuleNode(
                        rubyOnRailsModule, settings));
            }
        }

        // Fetched and asserted but not otherwise used; a module without Rails app paths fails here
        // only when assertions are enabled.
        final StandardRailsPaths railsPaths =
                RailsFacetUtil.getRailsAppPaths(rubyOnRailsModule);
        assert railsPaths != null;

        // custom layouts
        final VirtualFile layoutsRoot =
                RailsUtil.getLayoutsRoot(rubyOnRailsModule);
        // Layouts are tested before shared partials, so if both roots contain the file, the layout
        // handling applies.
        if (layoutsRoot != null && VfsUtil.isAncestor(layoutsRoot, file, false)) {
            return createLayoutDescriptors(createNode, file,
                    layoutsRoot, rubyOnRailsModule, settings);
        }

        // Shared partials
        final VirtualFile sharedPartialsRoot =
                RailsUtil.getDefaultSharedPartialsRoot(rubyOnRailsModule);
        // Only the default shared-partials location is recognised here; partials elsewhere fall
        // through to the controller-based branch.
        if (sharedPartialsRoot != null && VfsUtil.isAncestor(sharedPartialsRoot,
                file, false)) {
            return createSharedPartialsDescriptors(createNode, file, rubyOnRailsModule, settings, sharedPartialsRoot);
        }

        // file in views directory
        return createDescriptorForFile(createNode, file, rubyOnRailsModule, settings);
    }

    /**
     * Directories are delegated in full; for plain files the result depends on whether RailsView
     * recognises the file and on the flag.
     */
    private List<? extends RailsNodeDescriptor> createDescriptorForFile(boolean createNode, VirtualFile file, Module rubyOnRailsModule, ViewSettings viewSettings) {
        final VirtualFile viewsRoot = RailsUtil.getViewsRoot(rubyOnRailsModule);
        if (file.isDirectory()) {
            return createDescriptorsForDirectory(createNode, file, viewsRoot, rubyOnRailsModule, viewSettings);
        }

        final RailsView view = RailsView.fromFile(file, rubyOnRailsModule);
        if (view == null) {
            // A non-view file sitting in a controller's views folder is placed under the
            // controllers subtree, keyed by the fixed "CONTROLLERS_SUBTREE" string instead of a
            // URL.
            final RailsController controller =
                    RailsController.fromViewsFolder(rubyOnRailsModule, file.getParent().getUrl());
            // For an update this returns no descriptor, so nothing is refreshed for such a file.
            if (controller != null) {
                // Create for CONTROLLERS_SUBTREE
                if (createNode) {
                    return Collections.<RailsNodeDescriptor>singletonList(
                            new FileNode(rubyOnRailsModule, file,
                                    "CONTROLLERS_SUBTREE", viewSettings));
                } else {
                    return Collections.emptyList();
                }
            }
            // Any other non-view file is listed under the views root, using the root's URL as its
            // parent key.
            if (createNode) {
                return Collections.<RailsNodeDescriptor>singletonList(
                        new FileNode(rubyOnRailsModule, file,
                                viewsRoot.getUrl(), viewSettings));
            }
            return Collections.emptyList();
        }

        // View
        if (createNode) {
            // Recognised views are shown as ViewNode; the branches below apply only when the flag
            // is false and pick the parent to refresh.
            return Collections.<RailsNodeDescriptor>singletonList(
                    new ViewNode(rubyOnRailsModule, view, viewSettings));
        }

        // A partial lives in the controller's views directory, so the refreshed parent is the
        // partials folder built from file.getParent().
        if (view.isPartial()) { // for partial parent dir is a controller's view dir
            return Collections.<RailsNodeDescriptor>singletonList(
                    new ControllerPartialsFolder(rubyOnRailsModule,
                            file.getParent(), viewSettings));
        }

        // A view tied to an action refreshes that action's node; for example, a show view whose
        // action resolves refreshes the ActionNode for the show method.
        final RailsAction action = view.getAction();
        if (action != null) {
            return Collections.<RailsNodeDescriptor>singletonList(
                    new ActionNode(rubyOnRailsModule, action.getMethod(),
                            viewSettings));
        }

        // view without action belongs to the controller class node
        return Collections.singletonList(
                new ControllerClassNode(rubyOnRailsModule, view.getController(),
                        viewSettings));
    }

    /**
     * When the directory belongs to a controller, the result has one element; otherwise it holds
     * the unclassified-views node followed by any controller folder nodes. The flag is ignored in
     * the second case.
     */
    private List<? extends RailsNodeDescriptor> createDescriptorsForDirectory(boolean createNode, VirtualFile directory, VirtualFile viewsRoot, Module rubyOnRailsModule, ViewSettings settings) {
        // controllers folder
        final RailsController controller =
                RailsController.fromViewsFolder(rubyOnRailsModule,
                        directory.getUrl());
        // The controller's own views folder becomes the partials folder node, and a nested folder
        // becomes a partials subfolder.
        if (controller != null) {
            if (createNode) {
                // View folder partials
                if (Comparing.equal(controller.getViewsFolder(), directory)) {
                    return Collections.<RailsNodeDescriptor>singletonList(
                            new ControllerPartialsFolder(rubyOnRailsModule,
                                    directory, settings));
                }
                // ControllerPartialsSubFolder
                return Collections.<RailsNodeDescriptor>singletonList(
                        new ControllerPartialsSubFolder(rubyOnRailsModule,
                                directory, settings));
            }
            // On update, any directory of a controller refreshes the controller class node.
            return Collections.singletonList(
                    new ControllerClassNode(rubyOnRailsModule, controller,
                            settings));
        }

        // Unclassified views only
        final List<RailsNodeDescriptor> descriptors = new ArrayList<RailsNodeDescriptor>(3);
        // The unclassified-views entry is always first in the list, ahead of the controller folder
        // nodes.
        descriptors.add(createUnclassifiedViewsNode(directory, viewsRoot, rubyOnRailsModule, settings));

        // Controller folders
        final String viewsFolderRelPath =
                ViewsConventions.getRelativePathOfViewsFolder(directory.getUrl(),
                        rubyOnRailsModule);
        // The relative path is derived from the directory URL; the assertion expects a directory
        // already known to be under the views root.
        assert viewsFolderRelPath != null;
        // Looks up controller folder nodes for the same relative path under the controllers root;
        // a null result adds nothing, leaving only the unclassified entry.
        final List<? extends RailsNodeDescriptor> controllerFolderNodes =
                ProviderUtil.getControllerFolderNodeBy(viewsFolderRelPath,
                        RailsUtil.getControllersRoot(rubyOnRailsModule),
                        rubyOnRailsModule, settings);

        if (controllerFolderNodes != null) {
            descriptors.addAll(controllerFolderNodes);
        }
        return descriptors;
    }

    /**
     * Declared to return the subfolder type, so UnclassifiedViewsFolderNode must be assignable to
     * UnclassifiedViewsSubFolderNode for the root branch to compile.
     */
    private UnclassifiedViewsSubFolderNode createUnclassifiedViewsNode(VirtualFile file, VirtualFile viewsRoot, Module rubyOnRailsModule, ViewSettings viewSettings) {
        // The views root itself gets the top-level folder node; any other directory gets a
        // subfolder node bound to that directory.
        if (file.equals(viewsRoot)) {
            final UnclassifiedViewsFolderNode node =
                    UnclassifiedViewsFolderNode.create(rubyOnRailsModule,
                            viewSettings);
            logger.assertTrue(node != null);
            return node;
        }
        return new UnclassifiedViewsSubFolderNode(rubyOnRailsModule,
                file, viewSettings);
    }

    /**
     * Directories produce a folder node whether or not the flag is set; plain files produce a
     * FileNode only when a node is requested.
     */
    private List<? extends RailsNodeDescriptor> createSharedPartialsDescriptors(boolean createNode, VirtualFile file, Module rubyOnRailsModule, ViewSettings viewSettings, VirtualFile sharedPartialsRoot) {
        if (file.isDirectory()) {
            return createSharedPartialsNode(file, rubyOnRailsModule,
                    viewSettings, sharedPartialsRoot);
        }
        // Add partial
        if (createNode) {
            // Shared partial files are keyed by the fixed "SHARED_PARTIALS_SUBTREE" string rather
            // than by a directory URL.
            return Collections.<RailsNodeDescriptor>singletonList(
                    new FileNode(rubyOnRailsModule, file,
                            "SHARED_PARTIALS_SUBTREE", viewSettings));
        }
        return Collections.emptyList();
    }

    private List<? extends RailsNodeDescriptor> createSharedPartialsNode(VirtualFile file, Module rubyOnRailsModule, ViewSettings settings, VirtualFile sharedPartialsRoot) {
        RailsNodeDescriptor node;
        // The shared-partials root becomes the top folder node, and any deeper directory becomes a
        // subfolder node bound to it.
        if (Comparing.equal(file, sharedPartialsRoot)) {
            node = new SharedPartialsFolderNode(rubyOnRailsModule, settings);
        } else {
            node = new SharedPartialsSubFolderNode(rubyOnRailsModule, file,
                    settings);
        }
        return Collections.<RailsNodeDescriptor>singletonList(node);
    }

    private List<? extends RailsNodeDescriptor>
    createLayoutDescriptors(final boolean createNode,
                            final VirtualFile file,
                            final VirtualFile layoutsRoot,
                            final Module rubyOnRailsModule,
                            final ViewSettings settings) {

        // Despite its name, this holds the parent of the given file, not the parent of the layouts
        // root.
        final VirtualFile layoutsRootParent = file.getParent();
        assert layoutsRootParent != null;

        // Layouts folder or subfolder
        if (file.isDirectory()) {
            // When a node is requested, a directory maps to itself: the root becomes LayoutsFolder
            // and a nested directory becomes LayoutsSubFolder.
            if (createNode) {
                // Layouts folder
                if (file.equals(layoutsRoot)) {
                    return Collections.<RailsNodeDescriptor>singletonList(
                            new LayoutsFolder(rubyOnRailsModule, settings));
                } else {
                    return Collections.<RailsNodeDescriptor>singletonList(
                            new LayoutsSubFolder(rubyOnRailsModule, file,
                                    settings));
                }
            }
            // Create module node instead of "Layouts" folder
            else if (file.equals(layoutsRoot)) {
                // On update the layouts root has no folder above it in this tree, so the module
                // node is refreshed.
                return Collections.<RailsNodeDescriptor>singletonList(
                        new RailsModuleNode(rubyOnRailsModule, settings));
            } else if (layoutsRootParent.equals(layoutsRoot)) {
                // A direct child of the layouts root refreshes the top Layouts folder. For
                // example, with layouts/admin the parent equals the layouts root, so LayoutsFolder
                // is returned.
                return Collections.<RailsNodeDescriptor>singletonList(
                        new LayoutsFolder(rubyOnRailsModule, settings));
            }
            // Deeper directories refresh the subfolder built from their parent; for
            // layouts/admin/mail this is the subfolder for layouts/admin.
            return Collections.<RailsNodeDescriptor>singletonList(
                    new LayoutsSubFolder(rubyOnRailsModule, layoutsRootParent, settings));
        }

        // Layout or usual file
        final RailsLayout layout = RailsLayout.fromFile(file, rubyOnRailsModule);
        // Non-layout files under the layouts root are shown as plain files keyed by the layouts
        // root URL.
        if (layout == null) {
            if (createNode) {
                return Collections.<RailsNodeDescriptor>singletonList(
                        new FileNode(rubyOnRailsModule, file,
                                layoutsRoot.getUrl(), settings));
            }
            return Collections.emptyList();
        }

        // Layout data holder
        if (createNode) {
            // Recognised layouts are shown as LayoutNode; updates for layout files return nothing
            // to refresh.
            return Collections.<RailsNodeDescriptor>singletonList(
                    new LayoutNode(rubyOnRailsModule, layout, settings));
        }

        return Collections.emptyList();
    }


    @Override
    @NotNull
    public List<? extends RailsNodeDescriptor>
    createAffectedNodeDescriptorFor(@NotNull PsiElement element,
                                    @NotNull VirtualFile file,
                                    @NotNull Module rubyOnRailsModule,
                                    ViewSettings settings) {
        // This provider never reports extra affected nodes, for any element.
        return Collections.emptyList();
    }

}
