package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.UserDataHolder;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver;
import com.jetbrains.cidr.execution.debugger.breakpoints.PendingBreakpointsHandler;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;
import com.jetbrains.cidr.execution.debugger.evaluation.ValueRendererFactory;
import lldbfrontend.LLDBFrontend;

import org.jetbrains.annotations.NotNull;

/**
 * A debug session of a native program through the LLDB front end. Breakpoints wait in the pending handler until
 * the program's modules are loaded; the debugger's console output is kept for the session's console.
 */
public class CidrDebugProcess implements DebuggerDriver.Handler {
  private final PendingBreakpointsHandler myBreakpointHandler;
  private final StringBuffer myConsoleText = new StringBuffer();
  private final DebuggerDriver myDriver;

  public CidrDebugProcess(@NotNull LLDBFrontend frontend, @NotNull UserDataHolder launchParameters) {
    myBreakpointHandler = new PendingBreakpointsHandler(this);
    myDriver = new LLDBDriver(this, frontend, launchParameters);
  }

  @NotNull
  public DebuggerDriver getDriver() {
    return myDriver;
  }

  @NotNull
  public PendingBreakpointsHandler getBreakpointHandler() {
    return myBreakpointHandler;
  }

  @NotNull
  public String getConsoleText() {
    return myConsoleText.toString();
  }

  /**
   * A context to evaluate and render values in the frame, from the application's renderer factory.
   */
  @NotNull
  public EvaluationContext createEvaluationContext(@NotNull CidrStackFrame frame) {
    return ServiceManager.getService(ValueRendererFactory.class).createEvaluationContext(myDriver, null, frame);
  }

  @Override
  public void handleConsoleOutput(@NotNull String text) {
    myConsoleText.append(text);
  }

  @Override
  public void handleModulesLoaded() {
    myBreakpointHandler.registerPendingBreakpoints();
  }
}
