package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.values.RubyDebugValueFactory;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyVariable;

/**
 * Evaluates expressions in a suspended frame through the debugger back end. The answer comes before
 * evaluate returns, so callers wait on the debugger: they call it off the event thread.
 */
public class RubyDebuggerEvaluator extends XDebuggerEvaluator {
  private final Project myProject;
  private final RubyStackFrame myFrame;
  private final RubyDebuggerProxy myDebuggerProxy;

  public RubyDebuggerEvaluator(final Project project, @NotNull final RubyStackFrame frame, @NotNull final RubyDebuggerProxy debuggerProxy) {
    myProject = project;
    myFrame = frame;
    myDebuggerProxy = debuggerProxy;
  }

  @Override
  public void evaluate(@NotNull final String expression, @NotNull final XEvaluationCallback callback, final XSourcePosition expressionPosition) {
    final RubyVariable result;
    try {
      result = myDebuggerProxy.inspectExpression(myFrame.getFrame(), expression);
    }
    catch (RubyDebuggerException e) {
      callback.errorOccurred(e.getMessage());
      return;
    }
    // The result is named by the expression and is no variable of the frame.
    callback.evaluated(RubyDebugValueFactory.create(myProject, expressionPosition, myFrame, expression, result, false));
  }

  /**
   * Only a variable, a field, a global or a constant path is offered: evaluating it has no side effects.
   */
  @Override
  @Nullable
  public TextRange getExpressionRangeAtOffset(final Project project, final Document document, final int offset, final boolean sideEffectsAllowed) {
    return RubyDebuggerSupportUtils.getExpressionAtOffset(project, document, offset);
  }
}
