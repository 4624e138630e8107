package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs programs of an interpreter installed on this machine; one runner serves every module.
 */
public class LocalRunner implements Runner {
  private static final LocalRunner INSTANCE = new LocalRunner();

  private LocalRunner() {
  }

  @NotNull
  public static Runner getRunner(@Nullable final Module module) {
    return INSTANCE;
  }
}
