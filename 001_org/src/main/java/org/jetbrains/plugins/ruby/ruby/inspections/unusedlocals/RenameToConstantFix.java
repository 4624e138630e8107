package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringFactory;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * A local variable set in the body of a class or module and never read there was meant as a
 * constant: it is renamed to its upper case form, "max_size" to "MAX_SIZE".
 */
public class RenameToConstantFix implements LocalQuickFix {

  @NotNull
  public String getName() {
    return RBundle.message("inspection.unused.locals.rename.to.constant");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("inspection.unused.locals.rename.to.constant");
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final RIdentifier identifier = (RIdentifier)descriptor.getPsiElement();
    if (!canBeApplied(identifier)) return;
    RefactoringFactory.getInstance(project).createRename(identifier, toConstantName(identifier.getName())).run();
  }

  /**
   * The identifier is the left part of a plain assignment directly in a class or module body, and
   * its upper case form is a constant's name.
   */
  public static boolean canBeApplied(RIdentifier identifier) {
    final RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(identifier);
    if (assignment == null || assignment.getObject() != identifier) return false;
    final RContainer container = PsiTreeUtil.getParentOfType(identifier, RContainer.class);
    return (container instanceof RClass || container instanceof RModule) && TextUtil.isConstId(toConstantName(identifier.getName()));
  }

  private static String toConstantName(String name) {
    return name == null ? null : name.toUpperCase(Locale.ENGLISH);
  }
}
