package org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap;

/**
 * Elements whose compound statement goes on lines of its own (a mark for the formatter).
 */
public interface RWrapCOMPSTMT {
}
