// Stand-in of the host platform: the transfer function of a data flow analysis.
package com.intellij.codeInsight.dataflow;

import com.intellij.codeInsight.controlflow.Instruction;

public interface DfaInstance<E> {
    E fun(E e, Instruction instruction);

    E initial();

    boolean isForward();
}
