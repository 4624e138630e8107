package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

/**
 * How a usage of a name touches what it names: read, assigned, declared as a parameter, called...
 * The control and data flow of a scope are built of accesses.
 */
public interface Access {
}
