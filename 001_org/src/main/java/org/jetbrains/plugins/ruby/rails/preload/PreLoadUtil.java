package org.jetbrains.plugins.ruby.rails.preload;

import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.rspec.run.RSpecRunConfiguration;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RTestUnitRunConfiguration;

/**
 * Preloaders keep a Rails application loaded between runs of tests and tasks: Spork (a DRb
 * server), Spring and Zeus.
 */
public class PreLoadUtil {
  @NonNls private static final String LOCALHOST = "127.0.0.1";
  /**
   * Spork's DRb server listens on 8988 for Test::Unit, 8989 for RSpec and 8990 for Cucumber.
   */
  private static final int[] SPORK_PORTS = {8988, 8989, 8990};
  private static final int CONNECT_TIMEOUT_MS = 200;
  @NonNls private static final String ZEUS_SOCKET = ".zeus.sock";
  @NonNls private static final String SPORK_GEM = "spork";
  @NonNls private static final String SPORK_TESTUNIT_GEM = "spork-testunit";
  @NonNls private static final String TESTDRB = "testdrb";
  @NonNls private static final String PRELOAD_NOTIFICATION_GROUP = "Preload servers";

  public enum PreLoadServer {
    None {
      @Override
      public boolean isRunning(@NotNull final Module module) {
        return false;
      }
    },
    DRb {
      @Override
      public boolean isRunning(@NotNull final Module module) {
        for (int port : SPORK_PORTS) {
          if (isListening(port)) return true;
        }
        return false;
      }
    },
    /**
     * Spring starts its server itself on first use, so it counts as running wherever it is used.
     */
    Spring {
      @Override
      public boolean isRunning(@NotNull final Module module) {
        return SpringUtil.isSpringAvailable(module);
      }
    },
    /**
     * A running "zeus start" keeps its socket in the application's folder.
     */
    Zeus {
      @Override
      public boolean isRunning(@NotNull final Module module) {
        final VirtualFile home = getApplicationHome(module);
        return home != null && home.findChild(ZEUS_SOCKET) != null;
      }
    };

    public abstract boolean isRunning(@NotNull Module module);
  }

  private PreLoadUtil() {
  }

  private static boolean isListening(final int port) {
    final Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(LOCALHOST, port), CONNECT_TIMEOUT_MS);
      return true;
    }
    catch (IOException e) {
      return false;
    }
    finally {
      try {
        socket.close();
      }
      catch (IOException ignored) {
      }
    }
  }

  /**
   * The Rails application's folder, or the module's first content root for a module without Rails
   * support.
   */
  @Nullable
  private static VirtualFile getApplicationHome(@NotNull final Module module) {
    final VirtualFile railsHome = RailsFacetUtil.getRailsAppHomeDir(module);
    if (railsHome != null) return railsHome;
    final VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    return roots.length > 0 ? roots[0] : null;
  }

  /**
   * The path of an executable of the newest installed version of a gem of the SDK (in the gem's
   * bin or exe folder); null when the gem or the executable is missing.
   */
  @Nullable
  public static String findGemExecutable(@NotNull final Sdk sdk, @NonNls @NotNull final String gemName,
                                         @NonNls @NotNull final String executable) {
    GemInfo newest = null;
    for (GemInfo gem : GemManager.getInstance().getAllGems(sdk)) {
      if (gemName.equals(gem.getName()) && gem.getFile() != null
          && (newest == null || VersionComparatorUtil.compare(gem.getVersion(), newest.getVersion()) > 0)) {
        newest = gem;
      }
    }
    if (newest == null) return null;
    for (String folder : new String[]{"bin", "exe"}) {
      final VirtualFile file = newest.getFile().findFileByRelativePath(folder + "/" + executable);
      if (file != null && !file.isDirectory()) {
        return file.getPath();
      }
    }
    return null;
  }

  /**
   * The Spork DRb port of a test framework: Test::Unit (and Shoulda on it) 8988, RSpec 8989,
   * Cucumber 8990.
   */
  private static int getSporkPort(@NotNull final SupportedTestFramework framework) {
    switch (framework) {
      case RSPEC:
        return SPORK_PORTS[1];
      case CUCUMBER:
        return SPORK_PORTS[2];
      default:
        return SPORK_PORTS[0];
    }
  }

  /**
   * The preloader the tests of a framework go through: a started Zeus, else a Spork server on the
   * framework's port, else Spring where the application uses it; None when none runs.
   */
  @NotNull
  private static PreLoadServer findRunningServer(@NotNull final Module module,
                                                 @NotNull final SupportedTestFramework framework) {
    if (PreLoadServer.Zeus.isRunning(module)) return PreLoadServer.Zeus;
    if (isListening(getSporkPort(framework))) return PreLoadServer.DRb;
    if (PreLoadServer.Spring.isRunning(module)) return PreLoadServer.Spring;
    return PreLoadServer.None;
  }

  /**
   * Makes a Test::Unit configuration a producer made run through the preloader that runs for the
   * module.
   */
  public static void setPreloadServersIfRunning(@NotNull final Module module,
                                                @NotNull final SupportedTestFramework framework,
                                                @NotNull final RTestUnitRunConfiguration config) {
    config.setPreloadServer(findRunningServer(module, framework));
  }

  /**
   * Makes an RSpec configuration a producer made run through the preloader that runs for the module.
   */
  public static void setPreloadServersIfRunning(@NotNull final Module module,
                                                @NotNull final SupportedTestFramework framework,
                                                @NotNull final RSpecRunConfiguration config) {
    config.setPreloadServer(findRunningServer(module, framework));
  }

  /**
   * Under the debugger the tests don't go through the configuration's preloader: tells the user so.
   */
  public static void showDebuggingInfo(@NotNull final Project project, @NotNull final PreLoadServer server) {
    if (server == PreLoadServer.None) return;
    new Notification(PRELOAD_NOTIFICATION_GROUP, RBundle.message("preload.server.debugging.title"),
                     RBundle.message("preload.server.debugging.info", server.name()),
                     NotificationType.INFORMATION).notify(project);
  }

  /**
   * Spork's Test::Unit runner, testdrb, of the spork-testunit gem (older spork gems held it
   * themselves) of the given SDK, or of the module's SDK when none is given; null when missing.
   */
  @Nullable
  public static String determinePreferredTUnitSporkDrbRunnerExecutablePath(@NotNull final Module module,
                                                                           @Nullable final Sdk sdk) {
    final Sdk sdkOfRunner = sdk != null ? sdk : RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdkOfRunner == null) return null;
    final String path = findGemExecutable(sdkOfRunner, SPORK_TESTUNIT_GEM, TESTDRB);
    return path != null ? path : findGemExecutable(sdkOfRunner, SPORK_GEM, TESTDRB);
  }

  /**
   * Whether the SDK has the spork gem.
   */
  public static boolean isSporkGemInstalled(@NotNull final Sdk sdk) {
    for (GemInfo gem : GemManager.getInstance().getAllGems(sdk)) {
      if (SPORK_GEM.equals(gem.getName())) return true;
    }
    return false;
  }

  /**
   * The spork executable of the module's Ruby SDK; null without an SDK or the spork gem.
   */
  @Nullable
  public static String getSporkExecutablePath(@NotNull final Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    return sdk != null ? findGemExecutable(sdk, SPORK_GEM, SPORK_GEM) : null;
  }

  /**
   * The Spork server runs as a plain run.
   */
  @NotNull
  public static Executor getSporkServerExecutor() {
    return DefaultRunExecutor.getRunExecutorInstance();
  }
}
