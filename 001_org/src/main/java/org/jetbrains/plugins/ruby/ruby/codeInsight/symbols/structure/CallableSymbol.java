package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * A symbol whose value's type depends on the call that reaches it (e.g. on the call's arguments).
 */
public interface CallableSymbol extends Symbol {
  /**
   * The type of the value the call gives, null when the call does not tell it.
   */
  @Nullable
  RType getCallType(RCall call);
}
