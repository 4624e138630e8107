package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;


/**
 * A float literal
 */
public interface RFloatConstant extends RNumericConstant {
}
