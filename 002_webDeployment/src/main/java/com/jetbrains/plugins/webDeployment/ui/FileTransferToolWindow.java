package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.util.Computable;
import com.jetbrains.plugins.webDeployment.WDBundle;

/**
 * The tool window where file transfers are logged; deployment balloons are shown at it.
 */
public class FileTransferToolWindow {
  public static final Computable<String> ID_PROVIDER = () -> WDBundle.message("file.transfer.tool.window.id");

  private FileTransferToolWindow() {
  }
}
