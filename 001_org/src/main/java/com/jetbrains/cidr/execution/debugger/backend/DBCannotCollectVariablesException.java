package com.jetbrains.cidr.execution.debugger.backend;

/**
 * The debugger could not read the children of a variable.
 */
public class DBCannotCollectVariablesException extends Exception {
  public DBCannotCollectVariablesException(String message) {
    super(message);
  }
}
