/*
 * Holds back line breakpoint registrations until the debug process calls
 * registerPendingBreakpoints, then forwards them to the inherited CidrBreakpointHandler logic.
 * Until then, registrations are queued in pendingBreakpoints and unregistrations just drop them
 * from that queue.
 */
package com.jetbrains.cidr.execution.debugger.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PendingBreakpointsHandler extends CidrBreakpointHandler {

  /**
   * Starts true and is only ever set to false, so the switch to direct registration happens once.
   */
  private volatile boolean pending = true;

  private final List<XLineBreakpoint<XBreakpointProperties>> pendingBreakpoints = new ArrayList<>();

  public PendingBreakpointsHandler(CidrDebugProcess debugProcess) {
    super(debugProcess);
  }

  /**
   * Returns true only on the first call; later calls return false and register nothing.
   */
  public boolean registerPendingBreakpoints() {
    if (!pending) return false;
    // After the flag clears, new registrations go straight to the superclass instead of the queue
    // being flushed.
    pending = false;
    for (XLineBreakpoint<XBreakpointProperties> breakpoint : pendingBreakpoints) {
      super.registerBreakpoint(breakpoint);
    }
    pendingBreakpoints.clear();
    return true;
  }

  public void registerBreakpoint(@NotNull final XLineBreakpoint<XBreakpointProperties> breakpoint) {
    if (pending) {
      pendingBreakpoints.add(breakpoint);
    }
    else {
      super.registerBreakpoint(breakpoint);
    }
  }

  public void unregisterBreakpoint(@NotNull final XLineBreakpoint<XBreakpointProperties> breakpoint, boolean temporary) {
    if (pending) {
      // A breakpoint removed while pending is never registered, and the temporary flag is ignored.
      pendingBreakpoints.remove(breakpoint);
    }
    else {
      super.unregisterBreakpoint(breakpoint, temporary);
    }
  }

  /**
   * Casts to a line breakpoint so generic calls also pass through the pending check.
   */
  @Override
  public void unregisterBreakpoint(@NotNull XBreakpoint breakpoint, boolean temporary) {
    //noinspection unchecked
    unregisterBreakpoint((XLineBreakpoint<XBreakpointProperties>)breakpoint, temporary);
  }

  @Override
  public void registerBreakpoint(@NotNull XBreakpoint breakpoint) {
    //noinspection unchecked
    registerBreakpoint((XLineBreakpoint<XBreakpointProperties>)breakpoint);
  }
}
