package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An element the global variables ($a) declared in it are collected for.
 */
public interface RGlobalVarHolder extends RPsiElement {
}
