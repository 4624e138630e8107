// Stand-in of the host platform: one node of a control flow graph, with the nodes control may pass to next.
package com.intellij.codeInsight.controlflow;

import java.util.Collection;

public interface Instruction {
    Collection<Instruction> allSucc();

    Collection<Instruction> allPred();

    com.intellij.psi.PsiElement getElement();

    int num();
}
