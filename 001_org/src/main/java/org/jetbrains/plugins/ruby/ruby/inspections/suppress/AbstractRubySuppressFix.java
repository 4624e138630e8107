package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.IncorrectOperationException;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;

/**
 * Suppresses an inspection at the caret with a "# noinspection" comment before the container
 * getContainer finds. An existing suppression comment there gets the id added, or, with
 * replaceOtherSuppressionIds, gets it in place of the ids it had.
 */
public abstract class AbstractRubySuppressFix implements IntentionAction {
  private final String myId;
  private final boolean myReplaceOtherSuppressionIds;

  protected AbstractRubySuppressFix(@NotNull final String id, final boolean replaceOtherSuppressionIds) {
    myId = id;
    myReplaceOtherSuppressionIds = replaceOtherSuppressionIds;
  }

  /**
   * @return what the comment goes before, for the element at the caret; null where there is none
   */
  @Nullable
  public abstract PsiElement getContainer(PsiElement context);

  @NotNull
  public String getFamilyName() {
    return RBundle.message("suppress.inspection.family");
  }

  public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
    return file.isWritable() && getContainer(file.findElementAt(editor.getCaretModel().getOffset())) != null;
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
    final PsiElement container = getContainer(file.findElementAt(editor.getCaretModel().getOffset()));
    if (container == null) return;
    final PsiComment existing = RubySuppressionUtil.getSuppressionComment(container);
    final String ids;
    if (existing == null || myReplaceOtherSuppressionIds) {
      ids = myId;
    }
    else {
      final String present = RubySuppressionUtil.getSuppressedIds(existing);
      if (Arrays.asList(present.split("\\s*,\\s*")).contains(myId)) return;
      ids = present + "," + myId;
    }
    final PsiElement comment = RubyElementFactory.createRubyFile(project, RubySuppressionUtil.SUPPRESS_COMMENT_PREFIX + ids).getFirstChild();
    if (existing != null) {
      existing.replace(comment);
    }
    else {
      // The comment gets a line of its own before the container, which keeps its indent.
      final PsiElement parent = container.getParent();
      final PsiElement indent = container.getPrevSibling();
      PsiElement anchor = container;
      if (indent instanceof PsiWhiteSpace && !indent.getText().contains("\n")) {
        anchor = parent.addBefore(indent, anchor);
      }
      anchor = parent.addBefore(RubyElementFactory.createNewLine(container), anchor);
      parent.addBefore(comment, anchor);
    }
  }

  public boolean startInWriteAction() {
    return true;
  }
}
