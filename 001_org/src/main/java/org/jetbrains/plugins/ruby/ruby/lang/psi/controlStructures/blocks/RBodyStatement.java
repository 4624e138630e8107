package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The body of a method, class, module or begin: statements with rescue, else and ensure parts
 */
public interface RBodyStatement extends RPsiElement {
  @NotNull
  RCompoundStatement getCompoundStatement();

  @NotNull
  Collection<RRescueBlock> getRescueBlocks();

  @Nullable
  REnsureBlock getEnsureBlock();

  @Nullable
  RElseBlock getElseBlock();
}
