/*
 * Reports the operating system and path separator of the JVM the IDE itself runs in, through one
 * shared instance.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.util.SystemInfo;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The system of interpreters installed on the IDE's own machine.
 */
public class LocalRubySdkSystemAccessor implements RubySdkSystemAccessor {
  private static final LocalRubySdkSystemAccessor INSTANCE = new LocalRubySdkSystemAccessor();

  /**
   * Private, so getInstance's single instance is the only one.
   */
  private LocalRubySdkSystemAccessor() {
  }

  @NotNull
  public static LocalRubySdkSystemAccessor getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean isWindows() {
    return SystemInfo.isWindows;
  }

  @NotNull
  @Override
  public String getPathSeparator() {
    return File.pathSeparator;
  }
}
