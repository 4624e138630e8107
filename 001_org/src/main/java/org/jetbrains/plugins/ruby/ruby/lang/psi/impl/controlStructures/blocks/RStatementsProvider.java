package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A child of a compound statement that holds statements of its own, which count as the compound
 * statement's too.
 */
public interface RStatementsProvider {
  @NotNull
  List<RPsiElement> findStatements();
}
