package org.jetbrains.plugins.ruby.rails.preload.spring;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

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

  /**
   * Stops the Spring server of the module's application (spring stop, in its first content root) before the
   * application's SDK changes under it; nothing when the module does not use Spring.
   */
  public static void stopSpring(@Nullable final Module module, @Nullable final Sdk sdk, @NotNull final Configurable requestor) {
    if (sdk == null || !isSpringAvailable(module)) return;
    final String spring = getSpringExecutable(module, sdk);
    final VirtualFile root = RModuleUtil.getInstance().getFirstContentRoot(module);
    if (spring == null || root == null) return;
    try {
      final Process process = new ProcessBuilder(sdk.getHomePath(), spring, "stop").directory(new File(root.getPath())).start();
      try {
        process.getOutputStream().close();
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
          process.destroy();
        }
      }
      finally {
        process.getInputStream().close();
        process.getErrorStream().close();
      }
    }
    catch (IOException e) {
      LOG.warn("Cannot stop Spring for " + requestor.getDisplayName(), e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private static final Logger LOG = Logger.getInstance(SpringUtil.class.getName());
}
