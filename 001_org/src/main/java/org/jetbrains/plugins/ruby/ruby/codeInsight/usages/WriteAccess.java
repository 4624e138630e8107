package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

/**
 * A usage that gives a local variable its value (an assignment, a parameter, a block variable).
 */
public interface WriteAccess extends Access {
}
