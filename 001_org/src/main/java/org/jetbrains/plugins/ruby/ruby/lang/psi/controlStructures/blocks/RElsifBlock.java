package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * elsif condition then statements
 */
public interface RElsifBlock extends RPsiElement {
}
