package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Reads a condition as a test on a local variable: "x.kind_of?(C)", "x.is_a?(C)", "x.respond_to?(:m)".
 */
public class ConditionAnalyzer {
  private ConditionAnalyzer() {
  }

  /**
   * @return the test the condition makes, null when it is no call of kind_of?, is_a? or respond_to?
   *         on a local variable or parameter
   */
  @Nullable
  public static Condition create(@Nullable final PsiElement condition) {
    if (!(condition instanceof RCall)) return null;
    final RCall call = (RCall) condition;
    final RPsiElement command = call.getPsiCommand();
    if (!(command instanceof RReference)) return null;
    final RReference reference = (RReference) command;
    final RPsiElement receiver = reference.getReceiver();
    final RPsiElement method = reference.getValue();
    if (!(receiver instanceof RIdentifier) || method == null) return null;
    final String name = method.getText();
    if ("kind_of?".equals(name) || "is_a?".equals(name)) {
      return new KindOfCondition(receiver.getText(), call.getArguments());
    }
    if ("respond_to?".equals(name)) {
      return new RespondsToCondition(receiver.getText(), call.getArguments(), reference);
    }
    return null;
  }
}
