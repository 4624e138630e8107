// Stand-in of the host platform: a node of a control flow graph, numbered by its place in the builder.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstructionImpl implements Instruction {
    private final List<Instruction> succ = new ArrayList<Instruction>();
    private final List<Instruction> pred = new ArrayList<Instruction>();
    protected final PsiElement myElement;
    private final int num;

    public InstructionImpl(ControlFlowBuilder builder, PsiElement element) {
        myElement = element;
        // The number is the builder's list size at creation, so it is right only when the node is
        // added before the next one is made; the platform counts on the builder instead.
        num = builder.instructionCount();
    }

    @Override
    public Collection<Instruction> allSucc() {
        return succ;
    }

    @Override
    public Collection<Instruction> allPred() {
        return pred;
    }

    @Override
    public PsiElement getElement() {
        return myElement;
    }

    @Override
    public int num() {
        return num;
    }

    @Override
    public String toString() {
        return num + "(" + (myElement == null ? "" : myElement.toString()) + ")";
    }
}
