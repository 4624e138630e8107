package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;

/**
 * do |args| statements end
 */
public interface RDoCodeBlock extends RCodeBlock, RBlockStatement {
}
