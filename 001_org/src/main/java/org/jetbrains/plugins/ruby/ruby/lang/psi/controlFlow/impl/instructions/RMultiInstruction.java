package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A group of instructions that stands for one exit of a condition (for example the false exit of
 * "a && b", reached from both a and b). It is never a node of the graph itself: edges to or from
 * it go to or from each of its members.
 */
public class RMultiInstruction implements Instruction {
  private final List<Instruction> myInstructions;

  public RMultiInstruction(final List<Instruction> instructions) {
    myInstructions = new ArrayList<Instruction>(instructions);
  }

  public List<Instruction> getInstructions() {
    return myInstructions;
  }

  public Collection<Instruction> allSucc() {
    final Collection<Instruction> result = new LinkedHashSet<Instruction>();
    for (Instruction instruction : myInstructions) {
      result.addAll(instruction.allSucc());
    }
    return result;
  }

  public Collection<Instruction> allPred() {
    final Collection<Instruction> result = new LinkedHashSet<Instruction>();
    for (Instruction instruction : myInstructions) {
      result.addAll(instruction.allPred());
    }
    return result;
  }

  public PsiElement getElement() {
    return null;
  }

  public int num() {
    return -1;
  }
}
