/*
 * Answers def-use questions for one variable over the control flow graph of its enclosing scope.
 * getLatestDefs walks predecessors backwards from a place and collects the writes of the same
 * variable that can reach it. getPostRefs walks successors forwards and collects the reads that
 * can be reached before the variable is written again. Both find the place's instruction number,
 * then recurse with one visited array shared across the whole walk, so each instruction is
 * examined at most once and loops terminate. Results go into a set, so an element reached along
 * several paths is returned once.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyDefUseUtil {

  private RubyDefUseUtil() {
  }

  public static @NotNull RPsiElement[] getLatestDefs(ScopeHolder scopeOwner, RIdentifier variable, PsiElement place) {
    final Instruction[] flow = scopeOwner.getControlFlow().getInstructions();

    // The place must map to an instruction in this scope's flow; a negative index is caught only
    // by the assert.
    int startingPos = ControlFlowUtil.findInstructionNumberByElement(flow, place);
    assert startingPos >= 0;

    final boolean[] visitedFlags = new boolean[flow.length];

    Collection<RPsiElement> result = new HashSet<RPsiElement>();
    collectLatestDefs(variable, flow, startingPos, visitedFlags, result);

    return result.toArray(new RPsiElement[result.size()]);
  }

  private static void collectLatestDefs(RIdentifier variable,
                                        final Instruction[] flow,
                                        int pos,
                                        final boolean[] visitedFlags,
                                        final Collection<RPsiElement> result) {
    // Marking before recursing is what stops cycles in the graph from looping forever.
    if (visitedFlags[pos]) return;
    visitedFlags[pos] = true;

    if (flow[pos] instanceof ReadWriteInstruction) {
      ReadWriteInstruction rwInstruction = ((ReadWriteInstruction)flow[pos]);
      RPsiElement element = ((RPsiElement)rwInstruction.getElement());
      // A matching write ends this path, because earlier writes behind it are hidden. For x = 1;
      // if c then x = 2 end; puts x, walking back from the read reaches both writes, so both are
      // returned. If the place itself is such a write, only the place is returned.
      if (rwInstruction.getAccess() instanceof WriteAccess && isSameIdentifier(variable, element)) {
        result.add(element);
        return;
      }
    }

    for (Instruction instruction : flow[pos].allPred()) {
      final int prevPos = instruction.num();
      collectLatestDefs(variable, flow, prevPos, visitedFlags, result);
    }
  }

  private static boolean isSameIdentifier(RIdentifier variable, RPsiElement element) {
    if (!(element instanceof RIdentifier)) return false;

    String name = element.getName();
    if (name == null || !name.equals(variable.getName())) return false;
    // Names must match and both must be local or both non-local, so a local and a non-local
    // identifier with the same name count as different variables.
    if (variable.isLocalVariable() != ((RIdentifier)element).isLocalVariable()) return false;

    return true;
  }

  public static @NotNull RPsiElement[] getPostRefs(ScopeHolder scopeOwner, RIdentifier variable, RPsiElement place) {
    final Instruction[] flow = scopeOwner.getControlFlow().getInstructions();

    int startingPos = ControlFlowUtil.findInstructionNumberByElement(flow, place);
    assert startingPos >= 0;

    final boolean[] visitedFlags = new boolean[flow.length];

    Collection<RPsiElement> result = new HashSet<RPsiElement>();
    // The walk starts at the successors, so the place's own instruction is checked only if a loop
    // leads back to it.
    for (Instruction succ : flow[startingPos].allSucc()) {
      collectPostRefs(variable, flow, succ.num(), visitedFlags, result);
    }

    return result.toArray(new RPsiElement[result.size()]);
  }

  private static void collectPostRefs(RIdentifier variable,
                                      final Instruction[] flow,
                                      int pos,
                                      final boolean[] visitedFlags,
                                      final Collection<RPsiElement> result) {
    if (visitedFlags[pos]) return;
    visitedFlags[pos] = true;

    if (flow[pos] instanceof ReadWriteInstruction) {
      ReadWriteInstruction rwInstruction = ((ReadWriteInstruction)flow[pos]);
      RPsiElement element = ((RPsiElement)rwInstruction.getElement());
      if (isSameIdentifier(variable, element)) {
        // A write to the same variable stops the forward walk on this path, and the write itself
        // is not added.
        if (rwInstruction.getAccess() instanceof WriteAccess) {
          return;
        }
        result.add(element);
      }
    }

    for (Instruction instruction : flow[pos].allSucc()) {
      final int nextPos = instruction.num();
      collectPostRefs(variable, flow, nextPos, visitedFlags, result);
    }
  }
}
