package org.jetbrains.plugins.ruby.ruby.lang.formatter.models.indent;

/**
 * Elements whose compound statement is indented, as a brace block's (a mark for the formatter).
 */
public interface RIndentCOMPSTMT {
}
