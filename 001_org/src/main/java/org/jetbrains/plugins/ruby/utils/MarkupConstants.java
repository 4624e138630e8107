package org.jetbrains.plugins.ruby.utils;

/**
 * Implemented by the classes that turn documentation markup into HTML, as a mark of that role;
 * they write their tags themselves.
 */
public interface MarkupConstants {
}
