/*
 * One shared logger for the debugger package, under its category name.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.diagnostic.Logger;

public class CidrDebuggerLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.execution.debugger");
}
