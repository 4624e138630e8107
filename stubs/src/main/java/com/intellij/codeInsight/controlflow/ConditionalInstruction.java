// Stand-in of the host platform: an instruction reached only when its condition evaluated to the given result.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

public interface ConditionalInstruction extends Instruction {
    PsiElement getCondition();

    boolean getResult();
}
