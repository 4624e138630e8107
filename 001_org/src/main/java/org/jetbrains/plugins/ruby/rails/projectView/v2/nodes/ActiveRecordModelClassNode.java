/*
 * Builds a project-view tree node for a Ruby class that ActiveRecordModel recognises as a model.
 * Its children are the model's database fields, then its association calls, then the methods and
 * inner classes that ClassNode adds. containsImpl also claims files that hold a field's last
 * declaration or an association call. validate clears the node's value once the class is no longer
 * a model, so the node drops out.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import icons.RubyIcons;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class ActiveRecordModelClassNode extends ClassNode {

  public ActiveRecordModelClassNode(@NotNull Module module,
                                    @NotNull ActiveRecordModel model,
                                    @Nullable ViewSettings viewSettings) {
    // The fixed location root mark goes into this node's NodeId, and ClassNode passes it on to
    // every method and inner-class child.
    super(module, model.getRClass(), "AR_MODELCLASS_IN_MODELS_SUBTREE", viewSettings);
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    return "Rails Model: " + ((RClass)psiElement).getName();
  }

  protected void buildChildren(Module module, RClass rClass, List<AbstractTreeNode> children) {
    ViewSettings viewSettings = getSettings();
    VirtualFile migrationsRoot = RailsUtil.getMigrationsRoot(module);
    // Fields are listed only when the module has a valid migrations root; associations below are
    // added either way.
    if (migrationsRoot != null && migrationsRoot.isValid()) {
      final ActiveRecordModel model = ActiveRecordModel.fromClass(rClass);
      // The assert expects the class to still be a model; validate clears the value when it is
      // not.
      assert model != null;
      final String tableName = model.getName();
      final Collection<MigrationField> dbFields = model.getDBFields();
      if (dbFields != null) {
        for (final MigrationField field : dbFields) {
          // A field with no declarations gets no node, and containsImpl skips such fields too.
          if (field.getDeclarations().size() > 0) {
            children.add(new DBFieldNode(module, tableName, field, viewSettings));
          }
        }
      }
    }

    final List<RCall> associations = AssociationsUtil.getAssociations(rClass);
    for (final RCall association : associations) {
      children.add(new DBAssociationNode(module, association, viewSettings));
    }
    // Children end up ordered as fields, then associations, then the methods and inner classes
    // added by ClassNode.
    super.buildChildren(module, rClass, children);
  }

  protected boolean containsImpl(@NotNull VirtualFile vFile) {
    // Files already matched by the base class check return at once, before any model lookup.
    if (super.containsImpl(vFile)) return true;

    final RClass rClass = extractPsiFromValue();
    final ActiveRecordModel model = ActiveRecordModel.fromClass(rClass);
    if (model != null) {
      final Collection<MigrationField> dbFields = model.getDBFields();
      if (dbFields != null) {
        for (final MigrationField field : dbFields) {
          final List declarations = field.getDeclarations();
          if (declarations.isEmpty()) {
            continue;
          }
          // Only the last declaration in each field's list is checked. A field declared in two
          // places matches only the file of the final list entry.
          final PsiElement call = (PsiElement)declarations.get(declarations.size() - 1);
          final PsiFile psiFile = call.getContainingFile();
          if (psiFile != null && Comparing.equal(psiFile.getVirtualFile(), vFile)) {
            return true;
          }
        }
      }

      // Associations are searched only when the class resolves to a model, unlike buildChildren,
      // which adds them regardless.
      final List<RCall> associations = AssociationsUtil.getAssociations(rClass);
      for (final RCall association : associations) {
        final PsiFile psiFile = association.getContainingFile();
        if (psiFile != null && Comparing.equal(psiFile.getVirtualFile(), vFile)) {
          return true;
        }
      }
    }
    return false;
  }

  protected void updateImpl(PresentationData data) {
    super.updateImpl(data);
    // The icon is set after super.updateImpl, so it replaces any icon set there.
    data.setIcon(RubyIcons.Rails.ProjectView.Model_class);
  }

  @Override
  public boolean isAlwaysShowPlus() {
    // The expand marker shows even when buildChildren would add no children.
    return true;
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return SortInfo.MODEL_CLASS;
  }

  @Nullable
  @Override
  public String getNodeTypeName() {
    return "model";
  }

  @Override
  public boolean validate() {
    // When the class stops being a model, the value is nulled and the method returns false.
    // Otherwise the base result stands.
    if (!super.validate()) return false;
    final RClass rClass = extractPsiFromValue();
    assert rClass != null;
    if (ActiveRecordModel.fromClass(rClass) == null) {
      setValue(null);
    }
    return getValue() != null;
  }
}
