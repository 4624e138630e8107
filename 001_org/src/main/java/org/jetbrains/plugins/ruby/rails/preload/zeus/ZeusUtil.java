package org.jetbrains.plugins.ruby.rails.preload.zeus;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;

/**
 * Zeus, a preloader started apart ("zeus start") whose commands run in the preloaded application.
 */
public class ZeusUtil {
  @NonNls private static final String ZEUS_GEM = "zeus";

  private ZeusUtil() {
  }

  @Nullable
  public static String getZeusExecutable(@Nullable final Module module, @NotNull final Sdk sdk) {
    return PreLoadUtil.findGemExecutable(sdk, ZEUS_GEM, ZEUS_GEM);
  }
}
