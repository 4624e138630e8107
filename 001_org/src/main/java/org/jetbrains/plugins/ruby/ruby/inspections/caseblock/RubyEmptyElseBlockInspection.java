/*
 * Reports case statements whose else branch is empty, with a checkbox deciding whether a branch
 * holding only comments still counts as empty. The visitor skips case statements without an else
 * and marks the else block's first child.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.caseblock;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

public class RubyEmptyElseBlockInspection extends RubyInspection {
  @NonNls
  private static final String shortName = "RubyEmptyElseBlockInspection";
  /**
   * Bound by name to the options checkbox; true means comments count as content, so a comment-only
   * else is not reported.
   */
  public boolean m_includeComments = true;

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.empty.else.block");
  }

  @Override
  @NotNull
  public String getShortName() {
    return shortName;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyEmptyElseBlockVisitor(holder);
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel("Comments count as content", this, "m_includeComments");
  }

  private class RubyEmptyElseBlockVisitor extends RubyInspectionVisitor {
    public RubyEmptyElseBlockVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRCaseStatement(RCaseStatement element) {
      final RElseBlock elseBlock = element.getElseCase();
      if (elseBlock == null) return;
      if (isEmpty(elseBlock)) {
        registerProblem(elseBlock.getFirstChild(), "Empty else block");
      }
    }

    private boolean isEmpty(RElseBlock elseBlock) {
      // Scans only the else block's direct children: any comment, or a compound statement with at
      // least one child, makes the block non-empty.
      if (m_includeComments) {
        final ASTNode firstChild = elseBlock.getNode().getFirstChildNode();
        ASTNode curNode = firstChild;
        while (curNode != null) {
          if (curNode instanceof PsiComment || curNode.getElementType() == RubyElementTypes.COMPOUND_STATEMENT &&
                                               curNode.getFirstChildNode() != null) {
            return false;
          }
          curNode = curNode.getTreeNext();
        }
        return true;
      }
      // With comments ignored, only the parsed body statements decide; an else holding just a
      // comment has zero statements and is reported.
      return elseBlock.getBody().getStatements().size() == 0;
    }
  }
}
