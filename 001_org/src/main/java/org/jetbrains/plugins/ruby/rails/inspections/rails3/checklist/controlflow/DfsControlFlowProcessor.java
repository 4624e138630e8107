/*
 * Computes one value for a control-flow graph by a depth-first walk from the first instruction,
 * merging each instruction's own processed value with the values of its successors through the
 * supplied processor. The visited and results maps are shared by every recursive call. Each
 * instruction is seeded with the processor's default value before its successors are walked, so a
 * back edge in a loop gets that default instead of recursing forever. Each instruction is
 * processed at most once.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3.checklist.controlflow;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.util.containers.HashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DfsControlFlowProcessor<T> {
    private final Instruction[] instructions;
    private final InstructionProcessor<T> processor;
    private final Map<Instruction, Boolean> visited;
    private final Map<Instruction, T> results;

    public DfsControlFlowProcessor(@NotNull final Instruction[] instructionList, @NotNull final InstructionProcessor<T> processor) {
        this.instructions = instructionList;
        this.processor = processor;
        this.results = new HashMap<Instruction, T>();
        this.visited = new HashMap<Instruction, Boolean>();
    }

    private T dfs(@NotNull final Instruction instruction) {
        // A node still on the stack returns the seeded default here; a finished node returns its
        // aggregated result.
        if (visited.get(instruction) != null) return results.get(instruction);

        visited.put(instruction, true);
        results.put(instruction, processor.getDefaultValue());

        final T t = processor.process(instruction);
        List<T> children = new ArrayList<T>();
        for (Instruction item : (Collection<Instruction>) instruction.allSucc()) {
            children.add(dfs(item));
        }

        final T result = processor.aggregateChildren(t, children);
        results.put(instruction, result);
        return result;
    }

    @Nullable
    public T process() {
        // An empty array throws ArrayIndexOutOfBoundsException; a second call returns the cached
        // result, since visited is never cleared.
        return dfs(instructions[0]);
    }
}
