// Stand-in of the host platform: a node reached when a condition evaluated to the given result.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;

public class ConditionalInstructionImpl extends InstructionImpl implements ConditionalInstruction {
    private final PsiElement myCondition;
    private final boolean myResult;

    public ConditionalInstructionImpl(ControlFlowBuilder builder, PsiElement element, PsiElement condition, boolean result) {
        super(builder, element);
        myCondition = condition;
        myResult = result;
    }

    @Override
    public PsiElement getCondition() {
        return myCondition;
    }

    @Override
    public boolean getResult() {
        return myResult;
    }
}
