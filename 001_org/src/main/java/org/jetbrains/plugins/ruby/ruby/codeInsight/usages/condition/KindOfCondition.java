package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * "x.kind_of?(String)" or "x.is_a?(String)": where it holds, x is a String.
 */
public class KindOfCondition extends Condition {
  public KindOfCondition(@NotNull final String receiver, @NotNull final List<RPsiElement> args) {
    super(receiver, args);
  }
}
