/*
 * Quick fix that suppresses one inspection, named by the given ID, for the enclosing statement
 * that can carry a suppression; unlike the class-wide fix it passes false to the base.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class RubySuppressForStatementCommentFix extends AbstractRubySuppressFix {
  public RubySuppressForStatementCommentFix(final String ID) {
    super(ID, false);
  }

  @NotNull
  public String getText() {
    return RBundle.message("suppress.inspection.statement");
  }

  public PsiElement getContainer(final PsiElement context) {
    return RubySuppressionUtil.findEnclosingSuppressibleStatement(context);
  }
}
