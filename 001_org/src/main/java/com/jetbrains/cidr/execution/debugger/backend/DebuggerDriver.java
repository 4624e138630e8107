package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Talks to a native debugger on behalf of a debug process.
 */
public abstract class DebuggerDriver {
  public enum StandardDebuggerLanguage {
    OBJC_PLUS_PLUS
  }

  /**
   * What the debugger reports to the debug process.
   */
  public interface Handler {
    void handleConsoleOutput(@NotNull String text);

    void handleModulesLoaded();
  }

  @NotNull protected final Handler myHandler;

  protected DebuggerDriver(@NotNull Handler handler) {
    myHandler = handler;
  }

  @NotNull
  public abstract LLValue evaluate(long threadId, int frameIndex, @NotNull String expression, @NotNull StandardDebuggerLanguage language)
    throws ExecutionException, DBCannotEvaluateException;

  @NotNull
  public abstract List<LLValue> getVariableChildren(@NotNull LLValue value, int from, int count)
    throws ExecutionException, DBCannotCollectVariablesException;

  /**
   * @return the debugger's id of the new breakpoint; the line counts from 1.
   */
  public abstract int addBreakpoint(@NotNull String path, int line) throws ExecutionException;

  public abstract void removeBreakpoint(int id);

  public abstract void executeConsoleCommand(@NotNull String command);
}
