// Stand-in of the host platform: sets a new value, typed as an expression, to a variable in the debugger.
package com.intellij.xdebugger.frame;

public abstract class XValueModifier {
    public abstract void setValue(String expression, XModificationCallback callback);

    public interface XModificationCallback {
        void valueModified();

        void errorOccurred(String errorMessage);
    }
}
