// Stand-in of the host platform: walks over the instructions of a control flow graph.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.Processor;

import java.util.ArrayDeque;
import java.util.Deque;

public class ControlFlowUtil {
    /** What a walk does after visiting an instruction. */
    public enum Operation {
        /** Go on to the next instructions. */
        NEXT,
        /** Don't go on along this path, but keep walking the others. */
        CONTINUE,
        /** End the whole walk. */
        BREAK
    }

    /** The number of the first instruction bound to the element, or -1. */
    public static int findInstructionNumberByElement(Instruction[] flow, PsiElement element) {
        for (Instruction instruction : flow) {
            if (instruction.getElement() == element) {
                return instruction.num();
            }
        }
        return -1;
    }

    /** Walks the predecessors of the start instruction depth first, each instruction once. */
    public static void iteratePrev(int startInstruction, Instruction[] instructions,
                                   Function<Instruction, Operation> closure) {
        boolean[] visited = new boolean[instructions.length];
        Deque<Instruction> stack = new ArrayDeque<Instruction>();
        stack.push(instructions[startInstruction]);
        while (!stack.isEmpty()) {
            Instruction instruction = stack.pop();
            if (visited[instruction.num()]) {
                continue;
            }
            visited[instruction.num()] = true;
            Operation operation = closure.fun(instruction);
            if (operation == Operation.BREAK) {
                return;
            }
            if (operation == Operation.CONTINUE) {
                continue;
            }
            for (Instruction pred : instruction.allPred()) {
                if (!visited[pred.num()]) {
                    stack.push(pred);
                }
            }
        }
    }

    /**
     * Visits the instructions reachable forwards from the start instruction's successors, each once (the
     * start itself only if a path leads back to it); false when the processor stopped the walk by returning false.
     */
    public static boolean process(Instruction[] instructions, int startInstruction, Processor<Instruction> processor) {
        boolean[] visited = new boolean[instructions.length];
        Deque<Instruction> stack = new ArrayDeque<Instruction>();
        for (Instruction succ : instructions[startInstruction].allSucc()) {
            stack.push(succ);
        }
        while (!stack.isEmpty()) {
            Instruction instruction = stack.pop();
            if (visited[instruction.num()]) {
                continue;
            }
            visited[instruction.num()] = true;
            if (!processor.process(instruction)) {
                return false;
            }
            for (Instruction succ : instruction.allSucc()) {
                if (!visited[succ.num()]) {
                    stack.push(succ);
                }
            }
        }
        return true;
    }
}
