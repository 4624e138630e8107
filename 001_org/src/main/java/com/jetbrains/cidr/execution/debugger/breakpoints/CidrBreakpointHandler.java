/*
 * Turns each line breakpoint into an addBreakpoint call on the process's driver and keeps the
 * returned id per breakpoint. Unregistering a breakpoint looks up that id and removes the
 * breakpoint from the debugger.
 */
package com.jetbrains.cidr.execution.debugger.breakpoints;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Sets line breakpoints in the debugger and removes them, remembering the debugger's id of each.
 */
public class CidrBreakpointHandler {
  protected final CidrDebugProcess myDebugProcess;
  private final Map<XBreakpoint, Integer> myIds = new HashMap<>();

  public CidrBreakpointHandler(CidrDebugProcess debugProcess) {
    myDebugProcess = debugProcess;
  }

  public void registerBreakpoint(@NotNull XBreakpoint breakpoint) {
    XLineBreakpoint lineBreakpoint = (XLineBreakpoint)breakpoint;
    String path = lineBreakpoint.getFileUrl().replaceFirst("^file://", "");
    try {
      // XLineBreakpoint lines are zero-based, so the +1 sends a one-based line. Registering the
      // same breakpoint again replaces its stored id.
      myIds.put(breakpoint, myDebugProcess.getDriver().addBreakpoint(path, lineBreakpoint.getLine() + 1));
    }
    catch (ExecutionException e) {
      // A failed breakpoint is only logged and no id is stored, so a later unregister for it does
      // nothing.
      CidrDebuggerLog.LOG.warn(e);
    }
  }

  public void unregisterBreakpoint(@NotNull XBreakpoint breakpoint, boolean temporary) {
    // The temporary flag plays no part here; every removal forgets the id.
    Integer id = myIds.remove(breakpoint);
    if (id != null) {
      myDebugProcess.getDriver().removeBreakpoint(id);
    }
  }
}
