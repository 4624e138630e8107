// Stand-in of the host platform: a breakpoint the user set.
package com.intellij.xdebugger.breakpoints;

public interface XBreakpoint<P extends XBreakpointProperties> {
}
