package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.variable.RubyIntroduceVariableHandler;

/**
 * Introduce Parameter: the enclosing method gets a last parameter "name = expression"; the default value keeps
 * the method's present calls as they were. Its name follows a local variable's rules.
 */
public class RubyIntroduceParameterHandler extends RubyIntroduceVariableHandler {
  @NotNull
  protected String getActionName() {
    return RBundle.message("refactoring.introduce.parameter.title");
  }

  protected PsiElement declare(@NotNull final Project project, @NotNull final RPsiElement anchor, @NotNull final String name,
                               @NotNull final String expressionText) {
    final RMethod method = PsiTreeUtil.getParentOfType(anchor, RMethod.class);
    if (method == null || method.getMethodName() == null) {
      return null;
    }
    final String parameter = name + " = " + expressionText;
    final RArgumentList arguments = method.getArgumentList();
    final String text = method.getText();
    final int start = method.getTextRange().getStartOffset();
    // The signature is rewritten as "def name(old parameters, parameter)"; the rest of the method stays as it is.
    final int nameEnd = method.getMethodName().getTextRange().getEndOffset() - start;
    int signatureEnd = nameEnd;
    String oldParameters = "";
    if (arguments != null && arguments.getTextLength() > 0) {
      // the list holds its parentheses, if any
      oldParameters = StringUtil.trimEnd(StringUtil.trimStart(arguments.getText(), "("), ")").trim();
      signatureEnd = arguments.getTextRange().getEndOffset() - start;
    }
    final String rest = text.substring(signatureEnd);
    final String newText = text.substring(0, nameEnd) + "(" + (oldParameters.isEmpty() ? "" : oldParameters + ", ") + parameter + ")" +
                           rest;
    final RPsiElement newMethod = RubyElementFactory.createElementFromText(method, newText);
    return newMethod instanceof RMethod ? method.replace(newMethod) : null;
  }
}
