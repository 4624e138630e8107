package org.jetbrains.plugins.ruby.rails.inspections.rails3.checklist.controlflow;

import com.intellij.codeInsight.controlflow.Instruction;

import java.util.List;

/**
 * What DfsControlFlowProcessor computes at each instruction: a value of its own, combined with the
 * values of the instructions that follow it.
 */
public interface InstructionProcessor<T> {
    /**
     * The value of an instruction whose walk has not finished yet, which a loop back to it sees.
     */
    T getDefaultValue();

    T process(Instruction instruction);

    T aggregateChildren(T instructionValue, List<T> childrenValues);
}
