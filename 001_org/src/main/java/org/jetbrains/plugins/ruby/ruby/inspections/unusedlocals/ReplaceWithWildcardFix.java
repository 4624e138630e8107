/*
 * Quick fix that renames an unused block parameter, or an unused target of a multiple assignment,
 * to the wildcard `_`. Instead of building the node directly, applyFix parses a small Ruby snippet
 * with `_` in the needed position. It then swaps the flagged identifier for the `_` node taken
 * from that snippet. canBeApplied checks the same two cases.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class ReplaceWithWildcardFix implements LocalQuickFix {

  @NotNull
  public String getName() {
    return RBundle.message("inspection.unused.locals.replace.with.wildcard");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("inspection.unused.locals.replace.with.wildcard");
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    RIdentifier identifier = (RIdentifier)descriptor.getPsiElement();
    if (identifier.isBlockParameterDeclaration()) {
      // The snippet `foo() {|_| bar}` is parsed only to obtain a block-variable node; the first
      // child of its block variables is the `_` parameter.
      RBlockCall wildCardBlockCall = (RBlockCall)RubyElementFactory.createElementFromText(identifier, "foo() {|_| bar}");
      PsiElement replacement = wildCardBlockCall.getBlock().getBlockVariables().getChildren()[0];
      identifier.replace(replacement);
    }
    final RAssignmentExpression assignmentExpression = RAssignmentExpressionNavigator.getAssignmentByLeftPart(identifier);
    if (assignmentExpression instanceof RMultiAssignmentExpression) {
      // Parsing `_, _ = 1, 2` yields a multi-assignment whose left side is a list of expressions;
      // its element 0 is a `_` node of the kind used as an assignment target.
      RMultiAssignmentExpression wildCardMultiAssignment = (RMultiAssignmentExpression)RubyElementFactory.createElementFromText(identifier, "_, _ = 1, 2");
      RListOfExpressions wildCardExpressions = (RListOfExpressions)wildCardMultiAssignment.getObject();
      identifier.replace(wildCardExpressions.getElement(0));
    }
  }

  /**
   * True for the cases in which applyFix replaces the identifier: a block parameter declaration,
   * or a left-hand part of a multi-assignment.
   */
  public static boolean canBeApplied(RIdentifier identifier) {
    return identifier.isBlockParameterDeclaration() ||
           RAssignmentExpressionNavigator.getAssignmentByLeftPart(identifier) instanceof RMultiAssignmentExpression;
  }
}
