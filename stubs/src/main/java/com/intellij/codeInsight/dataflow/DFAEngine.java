// Stand-in of the host platform: a worklist data flow engine over control flow instructions.
package com.intellij.codeInsight.dataflow;

import com.intellij.codeInsight.controlflow.Instruction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

public class DFAEngine<E> {
    /** Steps allowed per instruction before the analysis gives up. */
    private static final int STEPS_PER_INSTRUCTION = 100;

    private final Instruction[] flow;
    private final DfaInstance<E> dfa;
    private final Semilattice<E> semilattice;

    public DFAEngine(Instruction[] flow, DfaInstance<E> dfa, Semilattice<E> semilattice) {
        this.flow = flow;
        this.dfa = dfa;
        this.semilattice = semilattice;
    }

    /**
     * The value after each instruction, by instruction number: forward analyses join the values of the
     * predecessors, backward ones those of the successors, until nothing changes.
     */
    public List<E> performDFA() throws DFALimitExceededException {
        int n = flow.length;
        List<E> info = new ArrayList<E>(n);
        for (int i = 0; i < n; i++) {
            info.add(dfa.initial());
        }
        boolean forward = dfa.isForward();
        boolean[] queued = new boolean[n];
        boolean[] visited = new boolean[n];
        Deque<Instruction> worklist = new ArrayDeque<Instruction>();
        for (int i = 0; i < n; i++) {
            Instruction instruction = flow[forward ? i : n - 1 - i];
            worklist.add(instruction);
            queued[instruction.num()] = true;
        }
        long limit = (long) n * STEPS_PER_INSTRUCTION;
        long steps = 0;
        while (!worklist.isEmpty()) {
            if (++steps > limit) {
                throw new DFALimitExceededException("Too many steps in data flow analysis: " + steps);
            }
            Instruction instruction = worklist.poll();
            int num = instruction.num();
            queued[num] = false;
            Collection<Instruction> ins = forward ? instruction.allPred() : instruction.allSucc();
            List<E> values = new ArrayList<E>();
            for (Instruction in : ins) {
                values.add(info.get(in.num()));
            }
            E joined = values.isEmpty() ? dfa.initial() : semilattice.join(values);
            E out = dfa.fun(joined, instruction);
            if (!visited[num] || !semilattice.eq(out, info.get(num))) {
                visited[num] = true;
                info.set(num, out);
                for (Instruction next : forward ? instruction.allSucc() : instruction.allPred()) {
                    if (!queued[next.num()]) {
                        queued[next.num()] = true;
                        worklist.add(next);
                    }
                }
            }
        }
        return info;
    }
}
