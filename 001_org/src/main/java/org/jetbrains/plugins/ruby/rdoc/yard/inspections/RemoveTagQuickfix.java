/*
 * Quick fix that deletes the comment lines holding one YARD tag. It keeps the comment list and the
 * first and last indices the tag spans. Applying it deletes a single comment, or removes the run
 * of sibling AST nodes from the first comment through the node after the last one.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class RemoveTagQuickfix implements LocalQuickFix {
  private final List<PsiComment> comments;
  private final int startIndex;
  private final  int endIndex;

  public RemoveTagQuickfix(List<PsiComment> comments, int startIndex, int endIndex) {
    this.comments = comments;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  @NotNull
  public String getName() {
    return RBundle.message("inspection.yard.remove.tag");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("inspection.yard.remove.tag");
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiComment comment = comments.get(startIndex);
    if (startIndex != endIndex) {
      ASTNode lastChild = comments.get(endIndex).getNode();
      // removeRange keeps its end node, so stepping two nodes past the last comment also removes
      // the node right after it. A null end makes the range run to the parent's last child.
      ASTNode toBeRemoved = lastChild.getTreeNext();
      if (toBeRemoved != null) {
        toBeRemoved = toBeRemoved.getTreeNext();
      }
      comment.getNode().getTreeParent().removeRange(comment.getNode(), toBeRemoved);
    } else {
      // A tag on one line needs only that comment removed.
      comment.delete();
    }
  }
}
