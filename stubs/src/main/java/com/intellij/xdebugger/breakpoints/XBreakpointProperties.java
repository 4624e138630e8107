// Stand-in of the host platform: the settings a breakpoint type keeps for each breakpoint.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointProperties<T> {
}
