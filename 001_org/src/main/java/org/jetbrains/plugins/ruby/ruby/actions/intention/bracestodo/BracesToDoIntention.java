/*
 * Converts the brace block at the caret into do/end form, using BraceConvert for lookup and
 * replacement and supplying only the new block text.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class BracesToDoIntention extends BraceConvert implements IntentionAction {

  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.braces.to.do");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.braces.to.do");
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return available(editor, file, RBraceCodeBlock.class);
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    replaceBlock(project, editor, file, RBraceCodeBlock.class);
  }

  public boolean startInWriteAction() {
    return true;
  }

  /**
   * Rebuilds the block as "do |params| body end", reusing the text between the closing parameter
   * pipe (or the opening brace when there are no parameters) and the last closing brace. For "{
   * |a, b| a + b }" the parameters are "|a, b|" and beginIndex is 3. The second pipe sits 4
   * further on, so the body is substring(8, 15) = " a + b " and the result is "do |a, b| a + b
   * end".
   */
  @Override
  protected String buildBlockText(@NotNull RCodeBlock block) {
    final String parameters = ((RBraceCodeBlock)block).getBlockVariables() != null ? "|" + block.getBlockVariables().getText() + "|" : "";
    final String blockText = block.getText();
    final int beginIndex = blockText.indexOf("|") + 1;
    final String body = !parameters.isEmpty() ? blockText.
        substring(beginIndex + blockText.substring(blockText.indexOf("|") + 1).indexOf("|") + 1, blockText.lastIndexOf("}")) :
                        blockText.substring(blockText.indexOf("{") + 1, blockText.lastIndexOf("}"));
    return "do " + parameters + body + " end";
  }
}
