package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.GemComparator;

/**
 * Helpers over gems.
 */
public class GemUtil {
  private GemUtil() {
  }

  /**
   * The gems grouped by name, the groups ordered by name, each group's versions newest first.
   */
  @NotNull
  public static List<List<GemInfo>> getPackedGems(@NotNull final Collection<GemInfo> gems) {
    final Map<String, List<GemInfo>> byName = new TreeMap<String, List<GemInfo>>();
    for (GemInfo gem : gems) {
      List<GemInfo> versions = byName.get(gem.getName());
      if (versions == null) {
        versions = new ArrayList<GemInfo>();
        byName.put(gem.getName(), versions);
      }
      versions.add(gem);
    }
    final List<List<GemInfo>> result = new ArrayList<List<GemInfo>>();
    for (List<GemInfo> versions : byName.values()) {
      Collections.sort(versions, Collections.reverseOrder(new GemComparator()));
      result.add(versions);
    }
    return result;
  }

  /**
   * The path of the executable script that the gem ships in its bin folder, taken from the newest version of the gem
   * installed in the SDK's gems roots; null when no installed version has it.
   */
  @Nullable
  public static String getGemExecutableRubyScriptPath(@Nullable final Module module, @NotNull final Sdk sdk,
                                                      @NotNull final String gemName, @NotNull final String executableName) {
    String newestVersion = null;
    File newestScript = null;
    for (String url : GemManager.getInstance().getGemRootUrlsForSDK(sdk)) {
      final File[] gemFolders = new File(VfsUtilCore.urlToPath(url)).listFiles();
      if (gemFolders == null) continue;
      for (File gemFolder : gemFolders) {
        final String name = gemFolder.getName();
        // installed gems sit in folders named NAME-VERSION, and a version starts with a digit
        if (!name.startsWith(gemName + "-") || name.length() == gemName.length() + 1 ||
            !Character.isDigit(name.charAt(gemName.length() + 1))) {
          continue;
        }
        final String version = name.substring(gemName.length() + 1);
        final File script = new File(new File(gemFolder, "bin"), executableName);
        if (script.isFile() && (newestVersion == null || VersionComparatorUtil.compare(version, newestVersion) > 0)) {
          newestVersion = version;
          newestScript = script;
        }
      }
    }
    return newestScript != null ? newestScript.getPath() : null;
  }

  public static boolean isGemExecutableRubyScriptExists(@Nullable final Module module, @Nullable final Sdk sdk,
                                                        @NotNull final String gemName, @NotNull final String executableName) {
    return sdk != null && getGemExecutableRubyScriptPath(module, sdk, gemName, executableName) != null;
  }
}
