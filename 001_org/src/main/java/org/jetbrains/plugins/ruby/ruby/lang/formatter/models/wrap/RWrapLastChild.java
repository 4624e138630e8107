package org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap;

/**
 * Elements whose last child, the end keyword, starts a line of its own (a mark for the formatter).
 */
public interface RWrapLastChild {
}
