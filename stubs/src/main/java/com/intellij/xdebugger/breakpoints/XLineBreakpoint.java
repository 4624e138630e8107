// Stand-in of the host platform: a breakpoint on a line of a file (the line counts from 0).
package com.intellij.xdebugger.breakpoints;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
    String getFileUrl();

    int getLine();
}
