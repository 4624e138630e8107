package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

/**
 * call do |args| ... end
 */
public interface RDoBlockCall extends RBlockCall {
}
