package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hash keys of a parameter hash that are computed from the call's context instead of written in
 * the signature.
 */
public interface DynamicHashKeyProvider {
  @NotNull
  List<String> getKeys(ParamContext context);

  /**
   * @return true when the keys may only be written as symbols, not as strings
   */
  boolean isSymbolOnly();

  boolean hasKey(ParamContext context, String key);

  @Nullable
  PsiElement resolveKey(ParamContext context, String key);
}
