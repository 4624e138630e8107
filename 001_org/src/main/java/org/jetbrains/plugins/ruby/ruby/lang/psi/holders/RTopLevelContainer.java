package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

/**
 * The outermost container of a Ruby file, or of the Ruby code in a template.
 */
public interface RTopLevelContainer extends RContainer {
}
