package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

/**
 * A Ruby visitor for walks that take calls of the language's own methods (require, raise, attr_*...)
 * as they come, through visitRCall and the call's type: the base of the control-flow builder.
 */
public class RubySystemCallVisitor extends RubyElementVisitor {
}
