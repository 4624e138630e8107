package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Ruby code typed outside of a file (a debugger's watch, an evaluated expression), read as if it
 * stood at its context element.
 */
public interface RubyExpressionCodeFragment extends RFile {
  void setContext(@Nullable PsiElement context);
}
