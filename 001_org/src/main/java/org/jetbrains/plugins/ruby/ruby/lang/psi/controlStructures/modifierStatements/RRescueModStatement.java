package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

/**
 * statement rescue value
 */
public interface RRescueModStatement extends RConditionalStatement {
}
