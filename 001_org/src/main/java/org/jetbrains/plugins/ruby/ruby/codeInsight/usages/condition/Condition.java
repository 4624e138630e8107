package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A test on a local variable in a condition, "x.kind_of?(String)" or "x.respond_to?(:run)": on the
 * branch where it holds, the variable is known better.
 */
public abstract class Condition {
  private final String myReceiver;
  private final List<RPsiElement> myArgs;

  protected Condition(@NotNull final String receiver, @NotNull final List<RPsiElement> args) {
    myReceiver = receiver;
    myArgs = args;
  }

  /**
   * The name of the tested variable, "x" in "x.kind_of?(String)".
   */
  @NotNull
  public String getReceiver() {
    return myReceiver;
  }

  /**
   * The arguments of the test, "String" in "x.kind_of?(String)".
   */
  @NotNull
  public List<RPsiElement> getArgs() {
    return myArgs;
  }
}
