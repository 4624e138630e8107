package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;

/**
 * A control flow step that reads or writes a variable, a constant or a field.
 */
public interface ReadWriteInstruction extends Instruction {
  /**
   * @return the name of what is read or written
   */
  String getName();

  /**
   * @return how it is used there: a write (assignment, parameter, ...) or a read
   */
  Access getAccess();

  /**
   * @return the element of the step
   */
  @Nullable
  PsiElement getElement();
}
