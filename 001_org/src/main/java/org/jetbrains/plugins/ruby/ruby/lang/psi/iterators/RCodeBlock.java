package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The block of a block call
 */
public interface RCodeBlock extends RPsiElement {
  RBlockVariables getBlockVariables();
}
