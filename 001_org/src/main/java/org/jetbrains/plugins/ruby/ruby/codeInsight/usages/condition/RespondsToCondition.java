/*
 * Holds a respond_to? test on a local variable. ConditionAnalyzer builds it from a call whose
 * command is a reference with an identifier receiver, and passes that same reference in here.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * "x.respond_to?(:run)": where it holds, x has a method run.
 */
public class RespondsToCondition extends Condition {
  /**
   * Kept beside the receiver name and arguments stored by Condition, so users of the test can
   * reach the reference node itself and not only its text.
   */
  private final RReference myReference;

  public RespondsToCondition(@NotNull final String receiver, @NotNull final List<RPsiElement> args,
                             @NotNull final RReference reference) {
    super(receiver, args);
    myReference = reference;
  }

  /**
   * The tested reference, "x.respond_to?".
   */
  @NotNull
  public RReference getFullReference() {
    return myReference;
  }
}
