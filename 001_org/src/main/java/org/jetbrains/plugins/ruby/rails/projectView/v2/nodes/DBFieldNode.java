/*
 * Shows one database column of a model, taken from a MigrationField, as a node labelled with the
 * field's name and data type. The node id is built statically before the superclass constructor
 * runs. It is anchored to the field's last declaration, and its suffix adds the model and field
 * name.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public class DBFieldNode extends AbstractRailsPsiNodeDescriptor {
    /**
     * Holds the name and data type for the label, which the node id does not keep.
     */
    private final MigrationField field;

    public DBFieldNode(@NotNull final Module module, @NotNull final String modelName,
                       @NotNull final MigrationField field, @Nullable ViewSettings settings) {
        super(module, settings, createNodeId(modelName, field));
        this.field = field;
    }

    @Override
    protected Collection<AbstractTreeNode> getChildrenImpl() {
        return null;
    }

    @Override
    protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
        return getFieldLabel();
    }

    @Override
    protected void updateImpl(PresentationData data) {
        data.setPresentableText(getFieldLabel());
        data.setIcon(RailsIcons.EXPLICIT_ICON_DB_FIELD);
    }

    /**
     * Static because it runs as an argument to super, before any instance state exists, and it
     * requires at least one declaration. For model Post and field title the suffix is
     * MODELS_SUBTREE: Post.title.
     */
    private static NodeId createNodeId(String modelQualifiedName, MigrationField field) {
        final List<PsiElement> elements = field.getDeclarations();
        final int size = elements.size();
        assert size > 0;
        // get main PsiElement (i.e. the last declaration)
        final PsiElement psiId = elements.get(size - 1);
        final String suffix = "MODELS_SUBTREE: " + modelQualifiedName + "." + field.getName();
        return new NodeId(psiId, suffix);
    }

   private String getFieldLabel() {
        // A field title of type string reads title: string.
        return field.getName() + ": " + field.getDataType();
    }

    @Override
    @NotNull
    public SortInfo getSortInformation() {
        return SortInfo.DB_FIELD;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

}
