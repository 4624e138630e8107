package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;


/**
 * An integer literal
 */
public interface RIntegerConstant extends RNumericConstant {
}
