package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * require, load, require_relative and the like: the argument names a file to read.
 */
public class RubyFileCallType extends RubyEvalCallType {
  public RubyFileCallType(@NonNls @NotNull final String commandName) {
    super(commandName, true);
  }

  /**
   * @return the text that the paths of such calls start with, null if any path is accepted
   */
  @Nullable
  public String getPrefix() {
    return null;
  }
}
