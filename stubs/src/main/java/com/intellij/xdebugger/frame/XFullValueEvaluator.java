// Stand-in of the host platform: gives the whole text of a value that the tree shows cut short.
package com.intellij.xdebugger.frame;

public abstract class XFullValueEvaluator {
    public abstract void startEvaluation(XFullValueEvaluationCallback callback);

    public interface XFullValueEvaluationCallback {
        void evaluated(String fullValue);

        void errorOccurred(String errorMessage);
    }
}
