package com.jetbrains.cidr.execution.debugger.backend;

/**
 * The debugger could not evaluate an expression.
 */
public class DBCannotEvaluateException extends Exception {
  public DBCannotEvaluateException(String message) {
    super(message);
  }
}
