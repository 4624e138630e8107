package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * name: as a hash key
 */
public interface RAssocKey extends RPsiElement {
}
