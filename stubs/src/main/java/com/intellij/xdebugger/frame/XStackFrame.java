// Stand-in of the host platform: one frame of a suspended thread's stack, with its variables.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

public abstract class XStackFrame {
    /** An object equal for two frames that stand for the same place; null: frames are never the same. */
    public Object getEqualityObject() {
        return null;
    }

    public XSourcePosition getSourcePosition() {
        return null;
    }

    public XDebuggerEvaluator getEvaluator() {
        return null;
    }

    /** Adds the frame's variables to the node; a frame without variables adds none. */
    public void computeChildren(XCompositeNode node) {
        node.addChildren(new XValueChildrenList(), true);
    }

    /** Writes the frame's line in the frames list; by default its position, or a note that it has none. */
    public void customizePresentation(ColoredTextContainer component) {
        final XSourcePosition position = getSourcePosition();
        component.append(position != null ? position.getFile().getName() + ":" + (position.getLine() + 1) : "<frame not available>",
                         com.intellij.ui.SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
}
