/*
 * Reports return statements that are redundant because they already sit at the end of a method's
 * flow, each paired with a RemoveReturnFix. inspectMethod walks the method's control flow backward
 * from its final instruction and maps each predecessor to its enclosing return. It then drops
 * returns with several values, returns inside loops, returns whose flow comes back into their own
 * scope, and returns that are not in the method body's last statement. The visitor registers what
 * remains, with a separate message for setter-style methods. The inspection is enabled by default
 * at warning level.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RubyUnnecessaryReturnStatementInspection extends RubyInspection {
  @Override
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.unnecessary.return.statement.name");
  }

  @Override
  @NotNull
  @NonNls
  public String getShortName() {
    return "RubyUnnecessaryReturnStatement";
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyInspectionVisitor(holder) {
      @Override
      public void visitRMethod(final RMethod method) {
        final String methodName = method.getName();
        // Setter-style names get their own message: "value=" counts as assignment, while "==" and
        // "===" are excluded explicitly.
        boolean isAssignment = methodName.endsWith("=") && !(methodName.equals("==") || methodName.equals("==="));
        for (final RReturnStatement statement : inspectMethod(method)) {
          // Assignment methods highlight the whole statement; others highlight only its first
          // child element.
          registerProblem(isAssignment ? statement : statement.getFirstChild(),
                                         isAssignment ? RBundle.message("inspection.unnecessary.return.statement.in.assignment.message")
                                                      : RBundle.message("inspection.unnecessary.return.statement.message"),
                                         new RemoveReturnFix());
        }
      }
    };
  }

  /**
   * Returns the qualifying return statements in predecessor order; the list is empty when none
   * qualify.
   */
  public static List<RReturnStatement> inspectMethod(final RMethod method) {
    List<RReturnStatement> result = new ArrayList<RReturnStatement>();

    final Instruction[] instructions;
    instructions = method.getControlFlow().getInstructions();
    // The last instruction is taken as the method's exit, so its predecessors are the instructions
    // that flow straight out of the method.
    for (final Instruction predInstruction : instructions[instructions.length - 1].allPred()) {
      final PsiElement el = predInstruction.getElement();
      if (el == null) {
        continue;
      }
      // The predecessor may be an expression inside a return, such as its value, so the code
      // climbs to the enclosing return.
      final RReturnStatement returnStatement =
        el instanceof RReturnStatement ?
          (RReturnStatement)el :
          (RReturnStatement)PsiTreeUtil.getParentOfType(el, RReturnStatement.class);
      // A return with more than one value, such as "return a, b", is never reported.
      if (returnStatement == null || (returnStatement.getReturnValues().size() > 1)) {
        continue;
      }
      // ignore deeply nested return statements, inside loops
      if (PsiTreeUtil.getParentOfType(returnStatement, RLoopStatement.class) != null) {
        continue;
      }
      // The scope is the nearest enclosing method or conditional. Under a conditional, the whole
      // conditional is checked in place of the return, so a return in the final branch of a
      // trailing if can still be reported.
      final RPsiElement scope = (RPsiElement)PsiTreeUtil.getParentOfType(returnStatement, RMethod.class, RConditionalStatement.class);
      RPsiElement scopeOrReturnStatement = scope instanceof RMethod ? returnStatement : scope;

      // A result of -1 means the element has no instruction in the flow.
      int pos = ControlFlowUtil.findInstructionNumberByElement(instructions, scopeOrReturnStatement);
      if (pos == -1 || !isReachableFrom(instructions, pos, scopeOrReturnStatement)) {
        continue;
      }
      // do not report return statements which are at non-last position in method's compound statement or scope's one
      final RPsiElement initialStatement = RubyPsiUtil.getInstance().getStatement(scopeOrReturnStatement);
      // Only statements placed directly in the method's own compound statement qualify. Example:
      // body [x = 1, if c then return x end] reports the return only because the if is the last
      // statement.
      if (initialStatement != null && method.getCompoundStatement() == initialStatement.getParent()) {
        final List statements = (((RCompoundStatement)initialStatement.getParent())).getStatements();
        if (statements.get(statements.size() - 1) == initialStatement) {
          result.add(returnStatement);
        }
      }
    }
    return result;
  }

  /**
   * The processor stops when an instruction's element is the scope itself or one of its ancestors;
   * instructions without an element never stop it. The result is whatever ControlFlowUtil.process
   * returns for that walk starting at pos.
   */
  private static boolean isReachableFrom(Instruction[] instructions, int pos, final PsiElement scopeOrReturnStatement) {
    return ControlFlowUtil.process(instructions, pos, new Processor<Instruction>() {
      public boolean process(final Instruction instruction) {
        final PsiElement element = instruction.getElement();
        if (element == null) {
          return true;
        }
        return !PsiTreeUtil.isAncestor(element, scopeOrReturnStatement, false);
      }
    });
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }
}
