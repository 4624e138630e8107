package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

/**
 * { |args| statements }
 */
public interface RBraceCodeBlock extends RCodeBlock {
}
