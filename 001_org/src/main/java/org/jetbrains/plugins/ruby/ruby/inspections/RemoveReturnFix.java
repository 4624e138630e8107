/*
 * Rewrites the reported return statement as its value alone. It finds the statement from the
 * problem's element and checks that it starts with the return keyword. It then cuts the keyword
 * off the statement's text and parses the rest into a Ruby element that replaces the statement.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;

/**
 * Replaces "return value" by the value; the last statement's value is what the method returns. A
 * bare "return" becomes "nil", which is what it returned.
 */
public class RemoveReturnFix extends RubyFix {
  @NotNull
  public String getName() {
    return RBundle.message("inspection.unnecessary.return.statement.fix");
  }

  @Override
  protected void doFix(final Project project, final ProblemDescriptor descriptor) throws IncorrectOperationException {
    final PsiElement element = descriptor.getPsiElement();
    // The problem may be reported on the statement itself or on an element inside it, so the
    // nearest enclosing return statement is taken.
    final RReturnStatement statement = element instanceof RReturnStatement
                                       ? (RReturnStatement)element
                                       : PsiTreeUtil.getParentOfType(element, RReturnStatement.class);
    if (statement == null) return;
    final PsiElement keyword = statement.getFirstChild();
    if (keyword == null || keyword.getNode() == null || keyword.getNode().getElementType() != RubyTokenTypes.kRETURN) return;
    // The text after the keyword, trimmed: for "return x + 1" this is "x + 1", and for a bare
    // "return" it is empty.
    final String value = statement.getText().substring(keyword.getTextLength()).trim();
    final RPsiElement replacement = RubyElementFactory.createElementFromText(statement, value.isEmpty() ? "nil" : value);
    // When the text does not parse into an element, the statement is left as it was.
    if (replacement != null) {
      statement.replace(replacement);
    }
  }
}
