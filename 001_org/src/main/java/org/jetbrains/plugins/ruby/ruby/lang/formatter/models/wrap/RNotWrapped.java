package org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap;

/**
 * Elements never moved onto a line of their own (a mark for the formatter).
 */
public interface RNotWrapped {
}
