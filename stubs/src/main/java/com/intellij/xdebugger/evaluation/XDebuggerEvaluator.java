// Stand-in of the host platform: evaluates expressions typed by the user in a suspended frame.
package com.intellij.xdebugger.evaluation;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValue;

public abstract class XDebuggerEvaluator {
    public abstract void evaluate(String expression, XEvaluationCallback callback, XSourcePosition expressionPosition);

    public interface XEvaluationCallback {
        void evaluated(XValue result);

        void errorOccurred(String errorMessage);
    }

    /** The range of the expression at the offset that a value tooltip would show; null where there is none. */
    public com.intellij.openapi.util.TextRange getExpressionRangeAtOffset(com.intellij.openapi.project.Project project,
                                                                          com.intellij.openapi.editor.Document document,
                                                                          int offset, boolean sideEffectsAllowed) {
        return null;
    }
}
