package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

/**
 * Structures (class, def, if, case, loops) that the formatter puts on lines of their own inside a
 * compound statement.
 */
public interface RFormatStructureElement {
}
