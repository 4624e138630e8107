// Stand-in of the host platform: the control flow graph of an element, its instructions in order.
package com.intellij.codeInsight.controlflow;

public interface ControlFlow {
    Instruction[] getInstructions();
}
