// Stand-in of the host platform: a built control flow graph.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;

public class ControlFlowImpl implements ControlFlow {
    private final Instruction[] myInstructions;

    public ControlFlowImpl(Instruction[] instructions) {
        myInstructions = instructions;
    }

    @Override
    public Instruction[] getInstructions() {
        return myInstructions;
    }
}
