package org.jetbrains.plugins.ruby.rails.preload.spring;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;

/**
 * Spring, the preloader of Rails 4.1 and newer.
 */
public class SpringUtil {
  @NonNls private static final String SPRING_GEM = "spring";
  @NonNls private static final String DISABLE_SPRING = "DISABLE_SPRING";

  private SpringUtil() {
  }

  /**
   * Spring is used when the module uses the spring gem.
   */
  public static boolean isSpringAvailable(@Nullable final Module module) {
    return module != null && GemManager.findGem(module, SPRING_GEM) != null;
  }

  @Nullable
  public static String getSpringExecutable(@Nullable final Module module, @NotNull final Sdk sdk) {
    return PreLoadUtil.findGemExecutable(sdk, SPRING_GEM, SPRING_GEM);
  }

  /**
   * Makes the Rails commands (bin/rails, bin/rake) started with the environment skip Spring.
   */
  public static void disableSpring(@NotNull final Map<String, String> environment, @Nullable final Module module) {
    environment.put(DISABLE_SPRING, "1");
  }
}
