package org.jetbrains.plugins.ruby.rack;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;

/**
 * Rack applications: their rackup file (config.ru) and the servers rackup can start them on.
 */
public class RackUtil {
  @NonNls public static final String LOCALHOST = "127.0.0.1";
  @NonNls public static final String RACKUP_CONFIG_FILE = "config.ru";
  @NonNls public static final String RACKUP = "rackup";

  /**
   * The servers offered for a Rack application. The name is stored in run configurations; the
   * command option is the value of rackup's -s.
   */
  public enum RackServers {
    DEFAULT("Default", ""),
    WEBRICK("WEBrick", "webrick"),
    THIN("Thin", "thin"),
    MONGREL("Mongrel", "mongrel"),
    PUMA("Puma", "puma"),
    // also the name of TorqueBox's gem and of its executable
    TORQUEBOX("torquebox", "torquebox");

    @NotNull private final String serverName;
    @NotNull private final String commandOption;

    RackServers(@NotNull final String serverName, @NotNull final String commandOption) {
      this.serverName = serverName;
      this.commandOption = commandOption;
    }

    @NotNull
    public String getServerName() {
      return serverName;
    }

    @NotNull
    public String getCommandOption() {
      return commandOption;
    }
  }

  private RackUtil() {
  }

  public static boolean isRackConfig(@NotNull final Project project, @NotNull final VirtualFile file) {
    return !file.isDirectory() && RACKUP_CONFIG_FILE.equals(file.getName());
  }

  /**
   * The rackup file at the top of one of the module's content roots.
   */
  @Nullable
  public static VirtualFile findRackConfig(@NotNull final Module module) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      final VirtualFile config = root.findChild(RACKUP_CONFIG_FILE);
      if (config != null && !config.isDirectory()) {
        return config;
      }
    }
    return null;
  }

  /**
   * The rackup script of the SDK's gems: the rack gem's, or the rackup gem's (where rack 3 moved it).
   */
  @Nullable
  public static String findRackupExecutablePath(@NotNull final Module module, @NotNull final Sdk sdk) {
    final String path = GemUtil.getGemExecutableRubyScriptPath(module, sdk, "rack", RACKUP);
    return path != null ? path : GemUtil.getGemExecutableRubyScriptPath(module, sdk, RACKUP, RACKUP);
  }
}
