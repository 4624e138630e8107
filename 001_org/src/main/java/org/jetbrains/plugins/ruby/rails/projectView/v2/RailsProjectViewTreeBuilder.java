/*
 * Keeps a Rails project view tree in step with the code by routing selection requests and file
 * renames through Rails-specific node descriptors. When asked to select an element, it uses
 * RailsProjectViewTreeUpdater.findDescriptorsForElement to ask every registered
 * RailsProjectViewStructureProvider for matching descriptors, then selects the value of the first
 * one. If the element is not a PSI element in a Rails module, it falls back to the default
 * selection. Its PSI listener sends file and directory renames to the updater as a refresh of the
 * renamed item's parent. Tree-building work runs under a status bar progress indicator.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ProjectViewPsiTreeChangeListener;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.projectView.impl.ProjectTreeBuilder;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.progress.util.StatusBarProgress;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiTreeChangeEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.RailsProjectViewStructureProvider;

public class RailsProjectViewTreeBuilder extends ProjectTreeBuilder {
    public RailsProjectViewTreeBuilder(Project project, JTree tree, DefaultTreeModel treeModel, ProjectAbstractTreeStructureBase treeStructure, Comparator<NodeDescriptor> comparator) {
        super(project, tree, treeModel, comparator, treeStructure);
    }

    @Override
    @NotNull
    public ActionCallback select(Object element, final VirtualFile file, final boolean requestFocus) {
        // The finder runs only for a PSI element in a module with Rails support that has a virtual
        // file. It collects descriptors from all providers in extension order, skipping empty
        // lists.
        List<RailsNodeDescriptor> descriptors = RailsProjectViewTreeUpdater.findDescriptorsForElement(element, new RailsProjectViewTreeUpdater.DescriptorsFinder() {
            @Override
            public List<RailsNodeDescriptor> collect(@NotNull Module module, @NotNull PsiElement psiElement, @NotNull VirtualFile containingFile, @Nullable ViewSettings viewSettings) {
                List<RailsNodeDescriptor> result = new ArrayList<RailsNodeDescriptor>(2);
                final RailsProjectViewStructureProvider[] providers = Extensions.getExtensions(RailsProjectViewStructureProvider.EP_NAME);
                for (RailsProjectViewStructureProvider provider : providers) {
                    final List<RailsNodeDescriptor> descriptors = provider.createNodeDescriptorFor(psiElement, containingFile, module, viewSettings);
                    if (!descriptors.isEmpty()) {
                        result.addAll(descriptors);
                    }
                }

                return result;
            }
        });
        // Null and empty mean different things. Null means the element is outside Rails handling,
        // so the default select runs. Empty means Rails handles it but no provider has a node for
        // it, so nothing is selected.
        if (descriptors != null) {
            if (!descriptors.isEmpty()) {
                // Only the first descriptor counts, and it is cast to ProjectViewNode, so every
                // provider must return project view nodes. For example, if two providers each
                // return one descriptor, the first provider's node is selected by its value.
                return super.select(((ProjectViewNode) descriptors.get(0)).getValue(), file, requestFocus);
            }

            return ActionCallback.DONE;
        }

        return super.select(element, file, requestFocus);
    }

    @NotNull
    @Override
    protected ProgressIndicator createProgressIndicator() {
        // The indicator is tied to this builder as its disposable and gives way to pending write
        // actions, so building the tree does not hold up edits.
        return ProgressIndicatorUtils.forceWriteActionPriority(new StatusBarProgress(), this);
    }

    @Override
    protected ProjectViewPsiTreeChangeListener createPsiTreeChangeListener(Project project) {
        return new MyRailsProjectViewTreeBuilderListener(project);
    }

    protected class MyRailsProjectViewTreeBuilderListener extends ProjectTreeBuilderPsiListener {
        public MyRailsProjectViewTreeBuilderListener(Project project) {
            super(project);
        }

        @Override
        public void propertyChanged(@NotNull PsiTreeChangeEvent event) {
            String propName = event.getPropertyName();
            PsiElement element = event.getElement();

            // After a rename, the parent subtree is refreshed instead of the single node, because
            // the item's label and sort position inside its parent change. getPropertyName is
            // assumed to be non-null here.
            if (propName.equals(PsiTreeChangeEvent.PROP_FILE_NAME) || propName.equals(PsiTreeChangeEvent.PROP_DIRECTORY_NAME)) {
                if (element instanceof PsiFileSystemItem) {
                    getUpdater().addSubtreeToUpdateByElement(((PsiFileSystemItem) element).getParent());
                    // Returning here skips the default handling for renames of file system items.
                    // Other elements with these properties fall through to it.
                    return;
                }
            }

            super.propertyChanged(event);
        }
    }
}
