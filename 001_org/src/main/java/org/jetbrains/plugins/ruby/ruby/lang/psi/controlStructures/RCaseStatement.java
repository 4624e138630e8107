package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * case value when ... else ... end
 */
public interface RCaseStatement extends RPsiElement, RBlockStatement {
  RElseBlock getElseCase();
}
