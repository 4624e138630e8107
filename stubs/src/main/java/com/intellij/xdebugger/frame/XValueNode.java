// Stand-in of the host platform: the node of the debugger's variables tree that shows one value.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;

public interface XValueNode {
    /** Shows the value: its icon, its type, its text and whether the node can be expanded. */
    void setPresentation(Icon icon, String type, String value, boolean hasChildren);

    /** Offers the value's whole text, for values shown cut short. */
    void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator);

    boolean isObsolete();
}
