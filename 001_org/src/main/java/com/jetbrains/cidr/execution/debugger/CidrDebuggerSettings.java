/*
 * Four switches for debugger value filtering and renderers, all on by default, held by one
 * application service.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.components.ServiceManager;

/**
 * Global debugger settings, an application service.
 */
public class CidrDebuggerSettings {
  public boolean VALUES_FILTER_ENABLED = true;
  public boolean RENDERERS_ENABLED = true;
  public boolean COCOA_RENDERERS_ENABLED = true;
  public boolean CORE_DATA_RENDERERS_ENABLED = true;

  /**
   * Callers read and change the fields directly on this shared instance.
   */
  public static CidrDebuggerSettings getInstance() {
    return ServiceManager.getService(CidrDebuggerSettings.class);
  }
}
