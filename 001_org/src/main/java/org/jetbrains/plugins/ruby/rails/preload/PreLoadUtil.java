package org.jetbrains.plugins.ruby.rails.preload;

import com.intellij.openapi.module.Module;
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
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;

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
}
