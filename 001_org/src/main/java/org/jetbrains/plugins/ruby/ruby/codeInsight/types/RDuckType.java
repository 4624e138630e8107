package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

/**
 * A type known only through the members the value was seen to use.
 */
public interface RDuckType extends RType {
}
