/*
 * Assigns a new value to a debugger variable by building Ruby assignment code and evaluating it in
 * the owning stack frame. The work runs on a pooled thread. It fetches the frame's evaluator and
 * clears the frame's cached variables. It then picks the form of the assignment from the value's
 * owner. Finally, it forwards the evaluation outcome to the modification callback.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueModifier;

import org.jetbrains.annotations.NotNull;
import org.rubyforge.debugcommons.model.RubyValue;
import org.rubyforge.debugcommons.model.RubyVariable;

public class RubyValueModifier extends XValueModifier {
  private final RubyStackFrame stackFrame;
  private final String variableName;
  @NotNull private final RubyValue value;

  public RubyValueModifier(RubyStackFrame stackFrame, String variableName, @NotNull RubyValue value) {
    this.stackFrame = stackFrame;
    this.variableName = variableName;
    this.value = value;
  }

  @Override
  public void setValue(@NotNull final String expression, @NotNull final XModificationCallback callback) {
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        final XDebuggerEvaluator evaluator = stackFrame.getEvaluator();
        // Runs before the evaluator check, so the cache is dropped even when no evaluator exists
        // and the modification fails.
        stackFrame.getFrame().clearCachedVariables();
        if (evaluator == null) {
          callback.errorOccurred("No evaluator available for frame " + stackFrame);
          return;
        }
        String code;
        final RubyVariable variable = value.getOwner().getParent();
        // With no parent owner, or with self as the owner, the assignment runs directly in the
        // frame, for example x = 5.
        if (variable == null || "self".equals(variable.getName())) {
          code = variableName + " = " + expression;
        }
        else {
          // Otherwise the assignment runs inside the parent object, found by its object id. For
          // name @x and expression 5 the code is ObjectSpace._id2ref(id).instance_eval("@x = 5").
          // Quotes in the expression are escaped because it sits inside that double-quoted string.
          code = "ObjectSpace._id2ref(" + variable.getObjectId() + ").instance_eval(\"" + variableName + " = " + StringUtil.escapeQuotes(expression) + "\")";
        }
        evaluator.evaluate(code, new XDebuggerEvaluator.XEvaluationCallback() {
          @Override
          public void evaluated(@NotNull XValue value) {
            // The evaluated value itself is ignored, and only success is reported to the callback.
            callback.valueModified();
          }

          @Override
          public void errorOccurred(@NotNull String errorMessage) {
            callback.errorOccurred(errorMessage);
          }
        }, stackFrame.getSourcePosition());
      }
    });
  }
}
