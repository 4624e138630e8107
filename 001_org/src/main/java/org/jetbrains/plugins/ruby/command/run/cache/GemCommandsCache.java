package org.jetbrains.plugins.ruby.command.run.cache;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands that the gems of an SDK install (the executables in its gems bin folder).
 */
public abstract class GemCommandsCache {
  public static GemCommandsCache getInstance() {
    return ServiceManager.getService(GemCommandsCache.class);
  }

  /**
   * The SDK's gem commands; null for an SDK that is not a Ruby one.
   */
  @Nullable
  public abstract Set<GemCommand> getGemCommands(@NotNull Sdk sdk);
}
