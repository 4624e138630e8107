/*
 * Reports case statements that have no else branch and offers a fix that inserts one holding a
 * placeholder comment. The visitor marks the first child of the case statement, so the fix goes to
 * that node's parent to reach the statement itself. The fix borrows nodes from two parsed
 * templates, an empty case with an else and a begin block holding a comment, and copies them into
 * the real tree.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.caseblock;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

public class RubyCaseWithoutElseBlockInspection extends RubyInspection {
  @NonNls
  private static final String shortName = "RubyCaseWithoutElseBlockInspection";
  /**
   * Computed once when the class loads and used both as the inspection name and as the problem
   * message.
   */
  private static final String displayName = RBundle.message("inspection.case.without.else");

  @Nls
  @NotNull
  public String getDisplayName() {
    return displayName;
  }

  @Override
  @NotNull
  public String getShortName() {
    return shortName;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    return new RubyCaseWithoutElseBlockVisitor(holder);
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  private static class RubyCaseWithoutElseBlockVisitor extends RubyInspectionVisitor {
    public RubyCaseWithoutElseBlockVisitor(@NotNull ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRCaseStatement(RCaseStatement element) {
      final RElseBlock elseBlock = element.getElseCase();
      if (elseBlock == null){
        registerProblem(element.getFirstChild(), displayName, new AddElseBlockFix());
      }
    }
  }

  private static class AddElseBlockFix extends RubyFix {
    @NotNull
    public String getName() {
      return RBundle.message("inspection.case.without.else.msg");
    }

    @Override
    protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
      final PsiElement element = descriptor.getPsiElement();
      if (element.getParent() == null && !(element.getParent() instanceof RCaseStatement))
        return;

      final RCaseStatement caseStatement = (RCaseStatement) element.getParent();
      // Both templates are parsed only to obtain ready-made nodes; if either lacks what is needed,
      // the fix returns before touching the case statement.
      final RCaseStatement templateCaseStatement = (RCaseStatement) RubyElementFactory.createElementFromText(element, "case\nelse\nend\n");
      final PsiElement beginElement = RubyElementFactory.createElementFromText(element, "begin \n# type code here\nend\n");

      final PsiComment[] comments = PsiTreeUtil.getChildrenOfType(beginElement, PsiComment.class);
      if (comments == null || comments.length == 0 || templateCaseStatement == null) return;
      final PsiComment comment = comments[0];


      final RElseBlock templateElseBlock = templateCaseStatement.getElseCase();
      if (templateElseBlock == null) return;

      // Inserted before the statement's last child, so the closing part of the case stays last.
      caseStatement.addBefore(templateElseBlock, caseStatement.getLastChild());

      final RElseBlock elseBlock = caseStatement.getElseCase();
      if (elseBlock == null || elseBlock.getFirstChild() == null) return;
      // The comment goes after the sibling that follows the else block's second child, so it lands
      // inside the new branch; a missing second child leaves the else block without the comment.
      final PsiElement bodyElement = elseBlock.getFirstChild().getNextSibling();
      if (bodyElement != null){
        elseBlock.addAfter(comment, bodyElement.getNextSibling());
      }
    }
  }
}
