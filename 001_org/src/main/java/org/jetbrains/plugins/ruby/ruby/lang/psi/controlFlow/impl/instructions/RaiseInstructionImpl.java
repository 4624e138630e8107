/*
 * Marks a raise step in the control flow graph. It keeps InstructionImpl's behaviour as is, and
 * only its type lets analyses tell that the step raises.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.RaiseInstruction;

public class RaiseInstructionImpl extends InstructionImpl implements RaiseInstruction {
  /**
   * Passes the graph's builder and the step's element straight to InstructionImpl and keeps no
   * state of its own.
   */
  public RaiseInstructionImpl(final ControlFlowBuilder builder, final PsiElement element) {
    super(builder, element);
  }
}
