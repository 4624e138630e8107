package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions;

import com.intellij.codeInsight.controlflow.Instruction;

/**
 * A control flow step that raises an exception: control leaves it for the rescue blocks around it.
 */
public interface RaiseInstruction extends Instruction {
}
