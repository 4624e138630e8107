/*
 * Declares a field for Introduce Field. The name may be given with or without "@". toFieldName
 * adds the "@" for validation, for the reference that replaces the expression and for the
 * assignment, so these three always agree.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.field;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;

/**
 * Introduce Field: "@name = expression" goes on the line before the statement holding the expression, which
 * then reads @name.
 */
public class RubyIntroduceFieldHandler extends RubyIntroduceHandlerBase {
  @NotNull
  protected String getActionName() {
    return RBundle.message("refactoring.introduce.field.title");
  }

  @NotNull
  protected String getDefaultName() {
    return "value";
  }

  protected boolean isValidName(@NotNull final String name) {
    // For example, "count" is checked as "@count". "@@count" would pass through toFieldName
    // unchanged, so it is rejected by the explicit "@@" test whatever isField says.
    return TextUtil.isField(toFieldName(name)) && !name.startsWith("@@");
  }

  @NotNull
  protected String getReferenceText(@NotNull final String name) {
    // "value" and "@value" both become "@value" at the replaced expression.
    return toFieldName(name);
  }

  protected PsiElement declare(@NotNull final Project project, @NotNull final RPsiElement anchor, @NotNull final String name,
                               @NotNull final String expressionText) {
    // For example, "total" with expression "a + b" gives "@total = a + b", placed before the
    // anchor's statement by the base class.
    return addAssignmentBefore(anchor, toFieldName(name) + " = " + expressionText);
  }

  /**
   * The name given with or without its @.
   */
  private static String toFieldName(@NotNull final String name) {
    return name.startsWith("@") ? name : "@" + name;
  }
}
