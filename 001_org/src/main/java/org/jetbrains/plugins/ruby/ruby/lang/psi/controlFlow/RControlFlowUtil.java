package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;

/**
 * Manages the iteration on the control flow graph instructions.
 *
 */
public class RControlFlowUtil {

  private RControlFlowUtil() {
  }

  /**
   * Method iterates over previous instructions to the position and fires on the write
   * access to the variable with specified name.
   *
   * @param variableName variable name
   * @param position   position
   * @param instructions control flow graph instructions
   * @param closure      iterator closure
   */
  public static void iterateWriteAccessFor(@NotNull final String variableName,
                                  int position,
                                  @NotNull Instruction[] instructions,
                                  @NotNull final Function<ReadWriteInstruction, ControlFlowUtil.Operation> closure) {

    // The walk runs backwards from position. The Operation returned by the closure steers the
    // traversal at every matching write.
    ControlFlowUtil.iteratePrev(position, instructions,
        new Function<Instruction, ControlFlowUtil.Operation>() {
          @Override
          public ControlFlowUtil.Operation fun(final Instruction instr) {
            if (instr instanceof ReadWriteInstruction) {
              final ReadWriteInstruction rwInstruction = (ReadWriteInstruction)instr;
              if (variableName.equals(rwInstruction.getName()) &&
                  (rwInstruction.getAccess() instanceof WriteAccess)) {
                return closure.fun(rwInstruction);
              }
            }
            // Reads, other variables and non-read-write instructions are passed over without
            // calling the closure.
            return ControlFlowUtil.Operation.NEXT;
          }
        });
  }

  /**
   * Collects all statements that end the control flow graph: return statement,
   * last statement in a tree expression branch, etc.
   *
   * @param builder control flow
   * @return collection of all statements that end the control flow graph
   */
  public static Collection<PsiElement> findExitPointsAndStatements(ControlFlow builder) {

    final Collection<PsiElement> result = new ArrayList<PsiElement>();

    final Instruction[] flow = builder.getInstructions();
    // The last instruction is taken as the exit node and its predecessors as the exit points, so
    // the flow must not be empty.
    for (Instruction instruction : flow[flow.length - 1].allPred()) {

      final PsiElement element = instruction.getElement();
      // Instructions with no PSI element contribute nothing.
      if (element == null) {
        continue;
      }

      final PsiElement statement = RubyPsiUtil.getInstance().getStatement(element);
      if (statement == null) {
        continue;
      }

      final PsiElement parent = PsiTreeUtil.getParentOfType(element,
          RBoolBinExpression.class, RBoolNegExpression.class);

      // An element sitting inside a boolean binary or negation expression within its own statement
      // is an operand branch, so that statement is not counted.
      if (parent != null) {
        if (PsiTreeUtil.isAncestor(statement, parent, false)) {
          continue;
        }
      }

      // Nothing is deduplicated, so one statement reached through several predecessors appears
      // several times.
      result.add(statement);
    }

    return result;
  }
}
