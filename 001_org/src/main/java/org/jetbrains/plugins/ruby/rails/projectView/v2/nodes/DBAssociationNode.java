/*
 * Shows one Rails model association call (an RCall) as a node in the models subtree of the project
 * view. Its label and test text come from AssociationsUtil, which gives the association name and
 * resolves the target model. validate drops the node once the underlying call stops being an
 * association.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class DBAssociationNode extends AbstractRailsPsiNodeDescriptor {

    public DBAssociationNode(@NotNull final Module module,
                             @NotNull final RCall association, @Nullable ViewSettings settings) {
        // The fixed suffix ties the node id to this association call within the models subtree.
        super(module, settings, new NodeId(association, "MODELS_SUBTREE"));
    }

    @Override
    protected Collection<AbstractTreeNode> getChildrenImpl() {
        return null;
    }

    @Override
    protected RCall extractPsiFromValue() {
        return (RCall) super.extractPsiFromValue();
    }

    @Override
    protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
        // Puts the name first and the model in parentheses: association comments resolving to
        // Comment gives comments(Comment).
        final Pair<String,String> presentationInfo = getAssociationInfo();
        return presentationInfo.getFirst() + '(' + presentationInfo.getSecond() + ')';
    }

    @Override
    protected void updateImpl(PresentationData data) {
        // The association name becomes the presentable text and the model name the location
        // string.
        final Pair<String,String> presentationInfo = getAssociationInfo();
        data.setPresentableText(presentationInfo.getFirst());
        data.setLocationString(presentationInfo.getSecond());
        data.setIcon(RubyIcons.Rails.ProjectView.AssocColumn);
    }

    /**
     * @return pair of <code>(AssociationName, ModelName)</code>
     */
    private Pair<String, String> getAssociationInfo() {
        final RCall association = extractPsiFromValue();
        assert association != null;
        final String assocName = AssociationsUtil.getAssociationName(association);
        final RClass model = AssociationsUtil.resolveToModel(association);
        // An association whose model cannot be resolved still gets a label, with <unknown> in
        // place of the model.
        return Pair.create(assocName, model!=null ? model.getName() : "<unknown>");
    }

    @Override
    @NotNull
    public SortInfo getSortInformation() {
        return SortInfo.DB_ASSOCIATION;
    }

    @Override
    public boolean validate() {
        if (!super.validate()) {
            return false;
        }
        final RCall association = extractPsiFromValue();
        // After an edit the call may no longer be an association, and clearing the value makes the
        // final check return false.
        if (!AssociationsUtil.isAssociationCall(association)) {
            setValue(null);
        }
        return getValue() != null;
    }
}
