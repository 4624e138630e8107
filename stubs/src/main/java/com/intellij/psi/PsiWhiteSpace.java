// Stand-in of the host platform: whitespace in a syntax tree.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
