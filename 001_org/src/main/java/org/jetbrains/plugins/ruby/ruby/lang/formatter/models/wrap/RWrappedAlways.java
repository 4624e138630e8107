package org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap;

/**
 * Elements that always start a line of their own, as else, rescue and ensure parts (a mark for the formatter).
 */
public interface RWrappedAlways {
}
