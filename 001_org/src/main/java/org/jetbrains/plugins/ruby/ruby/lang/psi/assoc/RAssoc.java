package org.jetbrains.plugins.ruby.ruby.lang.psi.assoc;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * key => value, or key: value
 */
public interface RAssoc extends RPsiElement {
}
