package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions;

import com.intellij.codeInsight.controlflow.Instruction;

/**
 * A control flow step of a return statement: control leaves it for the end of the method (through
 * any ensure block around it).
 */
public interface ReturnInstruction extends Instruction {
}
