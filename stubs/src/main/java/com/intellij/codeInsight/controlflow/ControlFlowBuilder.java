// Stand-in of the host platform: builds a control flow graph while a visitor walks a syntax tree.
package com.intellij.codeInsight.controlflow;

import com.intellij.codeInsight.controlflow.impl.ConditionalInstructionImpl;
import com.intellij.codeInsight.controlflow.impl.ControlFlowImpl;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

public class ControlFlowBuilder {
    /** The instructions made so far, in order; an instruction's number is its index here. */
    public final List<Instruction> instructions = new ArrayList<Instruction>();
    /**
     * Edges waiting for their target: each source goes on to the first node added outside its scope
     * (a null scope takes the very next node).
     */
    public List<Pair<PsiElement, Instruction>> pending = new ArrayList<Pair<PsiElement, Instruction>>();
    /** The last node, which control falls through from; null after a jump. */
    public Instruction prevInstruction;

    public interface PendingProcessor {
        void process(PsiElement pendingScope, Instruction instruction);
    }

    /** Walks the children of the element (the owner of the flow) with the visitor, closes the graph with an exit node and returns it. */
    public ControlFlow build(PsiElementVisitor visitor, PsiElement element) {
        startNode(null);
        element.acceptChildren(visitor);
        Instruction exit = startNode(null);
        checkPending(exit);
        return new ControlFlowImpl(instructions.toArray(new Instruction[instructions.size()]));
    }

    public int instructionCount() {
        return instructions.size();
    }

    public Instruction startNode(PsiElement element) {
        Instruction instruction = new InstructionImpl(this, element);
        addNode(instruction);
        checkPending(instruction);
        return instruction;
    }

    public Instruction startConditionalNode(PsiElement element, PsiElement condition, boolean result) {
        Instruction instruction = new ConditionalInstructionImpl(this, element, condition, result);
        addNode(instruction);
        checkPending(instruction);
        return instruction;
    }

    /** Appends the node, with an edge from the node before it when control falls through. */
    public void addNode(Instruction instruction) {
        instructions.add(instruction);
        if (prevInstruction != null) {
            addEdge(prevInstruction, instruction);
        }
        prevInstruction = instruction;
    }

    public void addEdge(Instruction from, Instruction to) {
        if (from == null || to == null) {
            return;
        }
        if (!from.allSucc().contains(to)) {
            from.allSucc().add(to);
        }
        if (!to.allPred().contains(from)) {
            to.allPred().add(from);
        }
    }

    public void addPendingEdge(PsiElement pendingScope, Instruction instruction) {
        if (instruction == null) {
            return;
        }
        for (Pair<PsiElement, Instruction> pair : pending) {
            if (pair.first == pendingScope && pair.second == instruction) {
                return;
            }
        }
        pending.add(new Pair<PsiElement, Instruction>(pendingScope, instruction));
    }

    /** Joins to the instruction every pending source whose scope the instruction's element lies outside. */
    public void checkPending(Instruction instruction) {
        PsiElement element = instruction.getElement();
        List<Pair<PsiElement, Instruction>> left = new ArrayList<Pair<PsiElement, Instruction>>();
        for (Pair<PsiElement, Instruction> pair : pending) {
            PsiElement scope = pair.first;
            if (scope == null || element == null || !PsiTreeUtil.isAncestor(scope, element, false)) {
                addEdge(pair.second, instruction);
            } else {
                left.add(pair);
            }
        }
        pending = left;
    }

    /** Hands every pending edge to the processor, which may add them again. */
    public void processPending(PendingProcessor processor) {
        List<Pair<PsiElement, Instruction>> old = pending;
        pending = new ArrayList<Pair<PsiElement, Instruction>>();
        for (Pair<PsiElement, Instruction> pair : old) {
            processor.process(pair.first, pair.second);
        }
    }

    /** Control does not fall through from the last node (after a jump). */
    public void flowAbrupted() {
        prevInstruction = null;
    }

    public Instruction findInstructionByElement(PsiElement element) {
        for (int i = instructions.size() - 1; i >= 0; i--) {
            Instruction instruction = instructions.get(i);
            if (element != null && instruction.getElement() == element) {
                return instruction;
            }
        }
        return null;
    }
}
