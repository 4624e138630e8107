package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

/**
 * call { |args| ... }
 */
public interface RBraceBlockCall extends RBlockCall {
}
