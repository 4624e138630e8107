/*
 * Turns a changed element into the Rails view descriptors whose subtrees must be refreshed, and
 * queues each one with the base updater. It handles only a PSI element in a module with Rails
 * support that has a virtual file. For such an element, every structure provider adds both the
 * descriptors to update and the affected descriptors. Anything else is passed to the base updater
 * unchanged. The static lookup and the DescriptorsFinder callback are shared with the tree
 * builder's select, which supplies its own collector.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.RailsProjectViewStructureProvider;

public class RailsProjectViewTreeUpdater extends AbstractTreeUpdater {
    public RailsProjectViewTreeUpdater(AbstractTreeBuilder builder) {
        super(builder);
    }

    @Override
    public boolean addSubtreeToUpdateByElement(Object element) {
        List<RailsNodeDescriptor> descriptors = findDescriptorsForElement(element, new DescriptorsFinder() {
            @Override
            public List<RailsNodeDescriptor> collect(@NotNull Module module, @NotNull PsiElement psiElement, @NotNull VirtualFile containingFile, @Nullable ViewSettings viewSettings) {
                return collectSubtreesToUpdateByPsi(module, psiElement, containingFile, viewSettings);
            }
        });
        // A non-null list replaces the raw element completely. Even an empty list returns false
        // and queues nothing.
        if (descriptors != null) {
            boolean shouldUpdate = false;
            // The loop does not stop at the first success, so every descriptor is queued. The
            // method reports true if at least one was accepted.
            for (RailsNodeDescriptor descriptor : descriptors) {
                if (super.addSubtreeToUpdateByElement(descriptor)) {
                    shouldUpdate = true;
                }
            }

            return shouldUpdate;
        }

        return super.addSubtreeToUpdateByElement(element);
    }

    /**
     * Returns null for non-PSI objects, elements with no module, modules without Rails support,
     * and elements with no virtual file. View settings are always passed to the finder as null.
     */
    @Nullable
    public static List<RailsNodeDescriptor> findDescriptorsForElement(Object element, final DescriptorsFinder finder) {
        if (element instanceof PsiElement) {
            PsiElement psiElement = (PsiElement) element;
            Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
            if (module == null || !RailsFacetUtil.hasRailsSupport(module)) {
                return null;
            }

            VirtualFile containingFile = PsiUtilCore.getVirtualFile(psiElement);
            if (containingFile != null) {
                return finder.collect(module, psiElement, containingFile, null);
            }
        }

        return null;
    }

    /**
     * For each provider, adds the descriptors to update and then the affected descriptors.
     * Duplicates are kept, so the same descriptor returned by both calls is queued twice.
     */
    private static List<RailsNodeDescriptor> collectSubtreesToUpdateByPsi(@NotNull Module module, @NotNull PsiElement psiElement, @NotNull VirtualFile containingFile, @Nullable ViewSettings viewSettings) {
        List<RailsNodeDescriptor> result = new ArrayList<RailsNodeDescriptor>(2);
        final RailsProjectViewStructureProvider[] providers = Extensions.getExtensions(RailsProjectViewStructureProvider.EP_NAME);
        for (RailsProjectViewStructureProvider provider : providers) {
            final List<RailsNodeDescriptor> updateDescriptors = provider.createDescriptorToUpdate(psiElement, containingFile, module, viewSettings);
            if (!updateDescriptors.isEmpty()) {
                result.addAll(updateDescriptors);
            }

            final List<RailsNodeDescriptor> affectedDescriptors = provider.createAffectedNodeDescriptorFor(psiElement, containingFile, module, viewSettings);
            if (!affectedDescriptors.isEmpty()) {
                result.addAll(affectedDescriptors);
            }
        }

        return result;
    }

    /**
     * Lets each caller choose which provider method builds the descriptors once the module and
     * file have been resolved.
     */
    public interface DescriptorsFinder {
        List<RailsNodeDescriptor> collect(@NotNull Module module, @NotNull PsiElement psiElement, @NotNull VirtualFile containingFile, @Nullable ViewSettings viewSettings);
    }
}
