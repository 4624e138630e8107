package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

/**
 * do |args| statements end
 */
public interface RDoCodeBlock extends RCodeBlock {
}
