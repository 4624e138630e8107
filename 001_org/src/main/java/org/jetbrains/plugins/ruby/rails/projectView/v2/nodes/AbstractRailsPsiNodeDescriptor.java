/*
 * Base for Rails project-view tree nodes whose value is a NodeId wrapping a PSI element. A node is
 * valid only while that PSI element exists and is valid, and contains, getTestPresentation and
 * getVirtualFile all return a neutral result for invalid nodes before doing anything else.
 * Subclasses adjust behaviour through hooks: containsImpl for file membership,
 * getTestPresentationImpl for test text, and getSortInformation for both sort weights. The module
 * passed in is kept for subclasses, and its project goes to the superclass.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.AbstractPsiBasedNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.problems.WolfTheProblemSolver;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public abstract class AbstractRailsPsiNodeDescriptor extends AbstractPsiBasedNode<NodeId>
                                                     implements RailsNodeDescriptor{

    @NotNull private final Module myModule;

    /**
     * Called only after isValid has passed, so the PSI element handed in is non-null and valid.
     */
    @NonNls
    protected abstract String getTestPresentationImpl(@NotNull final NodeId nodeId,
                                                      @NotNull final PsiElement psiElement);

    protected AbstractRailsPsiNodeDescriptor(@NotNull final Module module,
                                             @Nullable final ViewSettings viewSettings,
                                             @NotNull final NodeId nodeId) {
        super(module.getProject(), nodeId, viewSettings);
        myModule = module;
    }

    @Override
    public final boolean contains(@NotNull final VirtualFile file) {
        // Invalid nodes never claim a file, so subclasses' containsImpl can assume valid PSI when
        // reached through here.
        if (!isValid()) {
            return false;
        }

        if (!containsImpl(file)) {
            return false;
        }
        return true;
    }

    /**
     * Default membership test delegates to AbstractPsiBasedNode; subclasses may widen it.
     */
    protected boolean containsImpl(@NotNull final VirtualFile file) {
        return super.contains(file);
    }

    @Override
    @Nullable
    protected PsiElement extractPsiFromValue() {
        final NodeId nodeData = getValue();
        // A null value, as left by a subclass calling setValue(null), yields null PSI and so makes
        // the node invalid.
        return (nodeData != null) ? nodeData.getPsiElement() : null;
    }

    public final String getTestPresentation() {
        if (!isValid()){
            // The literal text "null" stands in for invalid nodes in test output.
            return "null";
        }
        return getTestPresentationImpl(getValue(), extractPsiFromValue());
    }

    @NotNull
    public Module getModule() {
        return myModule;
    }

    @Override
    @Nullable
    @NonNls
    public Condition<AnAction> getPreselectNewActionCondition() {
        // Null means no action is preselected for this node.
        return null;
    }

    @Override
    @Nullable
    public VirtualFile getVirtualFile() {
        if (!isValid()) {
            return null;
        }
        final PsiElement psiElement = extractPsiFromValue();
        return PsiUtilCore.getVirtualFile(psiElement);
    }


    @Override
    protected void updateImpl(final PresentationData data) {
       final PsiElement psiElement = extractPsiFromValue();

        // Only navigation items set the text; for other elements the presentation data is left
        // unchanged.
        if (psiElement instanceof NavigationItem){
           final ItemPresentation presentation = ((NavigationItem)psiElement).getPresentation();
           assert presentation != null;
           data.setPresentableText(presentation.getPresentableText());
        }
    }

    // Sorting info:

    @Override
    public final int getWeight(){
        // Both weights come from getSortInformation and these methods are final, so subclasses
        // change ordering only by overriding that one method.
        return getSortInformation().getWeight();
    }

    @Override
    public final int getTypeSortWeight(final boolean sortByType) {
        return getSortInformation().getTypeSortWeight(sortByType);
    }

    /**
     * Asks the problem solver whether any problem file passes this node's contains check, i.e.
     * lies beneath the node.
     */
    protected boolean hasProblemFileBeneath() {
        final ProblemFilesCondition condition = new ProblemFilesCondition();
        return WolfTheProblemSolver.getInstance(getProject()).hasProblemFilesBeneath(condition);
    }
    
    @Nullable
    public PsiDirectory[] getAssociatedDirectories() {
        // Null means the node has no associated directories.
        return null;
    }

    @Override
    @NotNull
    public SortInfo getSortInformation() {
        return SortInfo.DEFAULT_NODE;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public boolean validate() {
        return super.validate();
    }

    @Override
    public boolean isValid() {
        // Validity depends only on the wrapped PSI element; a null value or a stale element both
        // count as invalid.
        final PsiElement nodePsi = extractPsiFromValue();
        return nodePsi != null && nodePsi.isValid();
    }

    /**
     * Inner class bound to the enclosing node, so each condition checks membership against that
     * particular node.
     */
    private class ProblemFilesCondition implements Condition<VirtualFile>{
        @Override
        public boolean value(final VirtualFile file) {
            return AbstractRailsPsiNodeDescriptor.this.contains(file);
        }
    }
}
