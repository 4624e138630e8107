package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.variable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;

/**
 * Introduce Variable: "name = expression" goes on the line before the statement holding the expression.
 */
public class RubyIntroduceVariableHandler extends RubyIntroduceHandlerBase {
  @NotNull
  protected String getActionName() {
    return RBundle.message("refactoring.introduce.variable.title");
  }

  @NotNull
  protected String getDefaultName() {
    return "value";
  }

  protected boolean isValidName(@NotNull final String name) {
    // a local variable starts with a lower case letter or an underscore
    return TextUtil.isCID(name) && !TextUtil.isConstId(name) && !RubyRefactoringUtil.RESWORDS.contains(name);
  }

  protected PsiElement declare(@NotNull final Project project, @NotNull final RPsiElement anchor, @NotNull final String name,
                               @NotNull final String expressionText) {
    return addAssignmentBefore(anchor, name + " = " + expressionText);
  }
}
