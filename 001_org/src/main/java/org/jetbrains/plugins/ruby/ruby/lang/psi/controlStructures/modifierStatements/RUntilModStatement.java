package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

/**
 * statement until condition
 */
public interface RUntilModStatement extends RConditionalStatement, RLoopStatement, RModifierStatement {
}
