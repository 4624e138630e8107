package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;

/**
 * A read or write of a named variable, constant or field. The builder says how the element is
 * used by overriding getAccess(); without that the access is unknown (null).
 */
public class ReadWriteInstructionImpl extends InstructionImpl implements ReadWriteInstruction {
  private final String myName;

  public ReadWriteInstructionImpl(final ControlFlowBuilder builder, final PsiElement element, final String name) {
    super(builder, element);
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public Access getAccess() {
    return null;
  }

  @Override
  public String toString() {
    return super.toString() + " " + myName;
  }
}
