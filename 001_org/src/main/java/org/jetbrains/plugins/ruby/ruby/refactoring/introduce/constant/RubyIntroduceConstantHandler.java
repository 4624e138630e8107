/*
 * Builds the "NAME = expression" declaration for Introduce Constant. It finds the class, module or
 * file around the anchor, then the top-level statement of that container's body that holds the
 * anchor, parses the assignment and inserts it before that statement through the base class. If
 * any step finds nothing, declare returns null and the tree is left unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.constant;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;

/**
 * Introduce Constant: "NAME = expression" goes before the statement of the enclosing class, module or file that
 * holds the expression, so methods of the class see it.
 */
public class RubyIntroduceConstantHandler extends RubyIntroduceHandlerBase {
  @NotNull
  protected String getActionName() {
    return RBundle.message("refactoring.introduce.constant.title");
  }

  @NotNull
  protected String getDefaultName() {
    return "VALUE";
  }

  protected boolean isValidName(@NotNull final String name) {
    // The name must pass both TextUtil.isCID and TextUtil.isConstId; failing either rejects it.
    return TextUtil.isCID(name) && TextUtil.isConstId(name);
  }

  protected PsiElement declare(@NotNull final Project project, @NotNull final RPsiElement anchor, @NotNull final String name,
                               @NotNull final String expressionText) {
    // The declaration goes at the level of the container, not of the enclosing method, so it is
    // placed in the container's compound statement. A container without one yields null.
    final RContainer container = RefactoringPsiHelper.getClassOrModuleOrFile(anchor);
    if (container == null || container.getCompoundStatement() == null) {
      return null;
    }
    // getStatement is given the container's body and the anchor. The statement it returns is the
    // insertion point; on null nothing is inserted.
    final RPsiElement statement = RubyPsiUtil.getInstance().getStatement(container.getCompoundStatement(), anchor);
    if (statement == null) {
      return null;
    }
    // The statement serves as the parse context. For example, name "MAX" and expression "3 * 4"
    // give the text "MAX = 3 * 4".
    final RPsiElement assignment = RubyElementFactory.createElementFromText(statement, name + " = " + expressionText);
    if (assignment == null) {
      return null;
    }
    // The assignment is inserted before the statement, so it runs before the code that now refers
    // to the constant.
    return insertStatementBefore(statement, assignment);
  }
}
