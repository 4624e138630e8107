package org.jetbrains.plugins.ruby.ruby.sdk;

import org.jetbrains.annotations.NotNull;

/**
 * Facts about the system an SDK's interpreter runs on, which may be another machine than the IDE's.
 */
public interface RubySdkSystemAccessor {
  boolean isWindows();

  /**
   * The separator of paths in PATH-like variables there: ";" on Windows, else ":".
   */
  @NotNull
  String getPathSeparator();
}
