package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.DependencyMemberInfoModel;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A dialog moving members of a class or module up: to a class or module it extends or includes, or to one
 * extracted from it. Subclasses set myMemberInfos before init(); OK goes through only when checkConflicts agrees.
 */
public abstract class UpDirectedMembersMovingDialog extends DialogWrapper {
  protected final RContainer myClass;
  protected List<RubyMemberInfo> myMemberInfos = new ArrayList<RubyMemberInfo>();
  protected RubyMemberSelectionPanel myMemberSelectionPanel;
  protected DependencyMemberInfoModel<RPsiElement, RubyMemberInfo> myMemberInfoModel;

  protected UpDirectedMembersMovingDialog(@NotNull final Project project, @NotNull final RContainer aClass) {
    super(project, true);
    myClass = aClass;
  }

  protected abstract DependencyMemberInfoModel<RPsiElement, RubyMemberInfo> createMemberInfoModel();

  protected abstract String getMembersBorderTitle();

  /**
   * @return false to keep the dialog open and stop the refactoring
   */
  public abstract boolean checkConflicts();

  protected String getHelpId() {
    return null;
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    myMemberSelectionPanel = new RubyMemberSelectionPanel(getMembersBorderTitle(), myMemberInfos, null);
    myMemberInfoModel = createMemberInfoModel();
    // every member once, so the model knows the dependencies before the table shows them
    myMemberInfoModel.memberInfoChanged(new MemberInfoChange<RPsiElement, RubyMemberInfo>(myMemberInfos));
    myMemberSelectionPanel.getTable().setMemberInfoModel(myMemberInfoModel);
    myMemberSelectionPanel.getTable().addMemberInfoChangeListener(myMemberInfoModel);
    panel.add(myMemberSelectionPanel, BorderLayout.CENTER);
    return panel;
  }

  /**
   * @return the checked members the model lets move
   */
  public Collection<RubyMemberInfo> getSelectedMemberInfos() {
    final List<RubyMemberInfo> result = new ArrayList<RubyMemberInfo>();
    for (RubyMemberInfo info : myMemberInfos) {
      if (info.isChecked() && (myMemberInfoModel == null || myMemberInfoModel.isMemberEnabled(info))) {
        result.add(info);
      }
    }
    return result;
  }

  /**
   * @return whether the target and the files of the members may be changed; read-only ones are reported
   */
  protected boolean checkWritable(@NotNull final RContainer target, @NotNull final Collection<RubyMemberInfo> infos) {
    final List<PsiElement> elements = new ArrayList<PsiElement>();
    elements.add(target);
    for (RubyMemberInfo info : infos) {
      elements.add(info.getMember());
    }
    for (PsiElement element : elements) {
      if (!CommonRefactoringUtil.checkReadOnlyStatus(myClass.getProject(), element.getContainingFile())) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void doOKAction() {
    if (checkConflicts()) {
      super.doOKAction();
    }
  }
}
