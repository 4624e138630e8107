/*
 * Project-view node for a Rails controller action backed by an RMethod. The method is resolved to
 * a RailsAction each time it is needed. That action's views become ViewNode children, and their
 * files also count as contained in this node. Its controller's views folder is the associated
 * directory. validate clears the node's value once the method no longer resolves to an action,
 * which makes the node invalid from then on.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectTemplateCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class ActionNode extends MethodNode {
    public ActionNode(@NotNull final Module module,
                      @NotNull final RMethod rMethod,
                      @Nullable final ViewSettings viewSettings) {
        super(module, rMethod, "ACTION_IN_CONTROLLERS_SUBTREE", viewSettings);
    }

    /**
     * Narrows the return type; the cast relies on the value wrapping the RMethod given to the
     * constructor.
     */
    @Override
    protected RMethod extractPsiFromValue() {
        return (RMethod)super.extractPsiFromValue();
    }

    @Override
    protected String getTestPresentationImpl(@NotNull final NodeId nodeId,
                                             @NotNull final PsiElement psiElement) {
        // For a method named index this yields "Action: index".
        return "Action: " + ((RMethod)psiElement).getName();
    }

    @Override
    protected Collection<AbstractTreeNode> getChildrenImpl() {
        final List<AbstractTreeNode> res = new ArrayList<AbstractTreeNode>();
        final RMethod rMethod = extractPsiFromValue();
        assert rMethod != null;

        // Assumes the method still resolves to an action; validate clears the value when it does
        // not.
        final RailsAction action = RailsAction.fromMethod(rMethod);
        assert action != null;
        final Module module = getModule();
        for (final RailsView view : action.getViews()) {
           res.add(new ViewNode(module, view, getSettings()));
        }

        // Returns null rather than an empty list when the action has no views.
        return res.isEmpty() ? null : res;
    }

    @Override
    protected void updateImpl(final PresentationData data) {
        // Superclass first sets the presentable text; the icon is then replaced with the action
        // icon.
        super.updateImpl(data);
        data.setIcon(RubyIcons.Rails.ProjectView.Action_method);
    }

    @Override
    protected boolean containsImpl(@NotNull final VirtualFile file) {
        // Repeated here so the asserts below also hold when containsImpl is called without going
        // through contains.
        if (!isValid()) {
            return false;
        }
        if (super.containsImpl(file)) {
            return true;
        }

        final RMethod rMethod = extractPsiFromValue();
        assert rMethod != null;

        final RailsAction action = RailsAction.fromMethod(rMethod);
        assert action != null;
        for (final RailsView view : action.getViews()) {
            // Comparing.equal is null-safe, so a view whose file is null never matches the
            // non-null file argument.
            if (Comparing.equal(view.getFile(), file)){
                return true;
            }
        }
        return false;
    }

    @Override
    @NotNull
    public SortInfo getSortInformation() {
        return SortInfo.ACTION;
    }

    @Override
    public boolean validate() {
        if (!super.validate()) {
            return false;
        }

        final RMethod rMethod = extractPsiFromValue();
        assert rMethod != null;
        // The method may have stopped being an action, for example after an edit.
        final RailsAction action = RailsAction.fromMethod(rMethod);

        if (action == null) {
            // Clearing the value makes extractPsiFromValue return null, so isValid and this method
            // both report false afterwards.
            setValue(null);
        }

        return getValue() != null;
    }

    @Override
    public Condition<AnAction> getPreselectNewActionCondition() {
        // Creating a new file from this node preselects the "RHTML File" template.
        return new PreselectTemplateCondition("RHTML File");
    }

    @Override
    public PsiDirectory[] getAssociatedDirectories() {
        if (!isValid()){
            return null;
        }

        final RMethod rMethod = extractPsiFromValue();
        assert rMethod != null;

        final RailsAction action = RailsAction.fromMethod(rMethod);
        assert action != null;

        // Views folder of the action's controller; it may be null, in which case no directories
        // are returned.
        final PsiDirectory viewsFolder = ControllerClassNode.getViewsFolder(action.getController(), getProject());

        return  viewsFolder != null ? new PsiDirectory[]{viewsFolder} : null;
    }
}
