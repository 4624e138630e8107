// Stand-in of the host platform: receives the source position that a value's navigation goes to.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

public interface XNavigatable {
    void setSourcePosition(XSourcePosition sourcePosition);
}
