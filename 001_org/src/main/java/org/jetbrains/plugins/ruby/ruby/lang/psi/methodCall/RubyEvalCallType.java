package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A call whose arguments are kept evaluated (as their text values) with the command, so the symbols it
 * declares can be told without the syntax tree.
 */
public class RubyEvalCallType extends RubyCallType {
  public RubyEvalCallType(@NonNls @NotNull final String commandName, final boolean persistent) {
    super(commandName, persistent);
  }

  public RubyEvalCallType(@NonNls @NotNull final String commandName, final boolean persistent, final boolean scope) {
    super(commandName, persistent, scope);
  }

  @Override
  public boolean isNeedEvaluatedArguments() {
    return true;
  }

  @Override
  public boolean isNeedToPersistCommand() {
    return true;
  }
}
