package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.application.facet.GemFacet;
import org.jetbrains.plugins.ruby.gem.util.GemComparator;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Helpers over gems.
 */
public class GemUtil {
  /**
   * What a gem's name may be made of.
   */
  public static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");

  @NonNls private static final String GEMSPEC_EXTENSION = "gemspec";
  @NonNls private static final String SPECIFICATIONS_FOLDER = "specifications";
  @NonNls private static final String LIB_FOLDER = "lib";
  @NonNls private static final String BIN_FOLDER = "bin";
  @NonNls private static final Pattern BINDIR_PATTERN = Pattern.compile("\\.bindir\\s*=\\s*[\"']([^\"']+)[\"']");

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
   * The path of the executable script that the gem ships (see findExecutableScript), taken from the newest version
   * of the gem installed in the SDK's gems roots; null when no installed version has it.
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
        final File script = findExecutableScript(gemFolder, executableName);
        if (script != null && (newestVersion == null || VersionComparatorUtil.compare(version, newestVersion) > 0)) {
          newestVersion = version;
          newestScript = script;
        }
      }
    }
    return newestScript != null ? newestScript.getPath() : null;
  }

  /**
   * The executable script in the gem's folder: in the folder its specification declares, else in bin, or in exe (gems
   * made with bundler) or libexec (bundler as Ruby ships it); null if there is none.
   */
  @Nullable
  private static File findExecutableScript(@NotNull final File gemFolder, @NotNull final String executableName) {
    for (String folder : new String[]{getBinDir(gemFolder), BIN_FOLDER, "exe", "libexec"}) {
      final File script = new File(new File(gemFolder, folder), executableName);
      if (script.isFile()) return script;
    }
    return null;
  }

  /**
   * The folder of the installed gem's executables that its specification (in the specifications folder beside the
   * gems folder) declares as bindir; bin without one.
   */
  @NotNull
  private static String getBinDir(@NotNull final File gemFolder) {
    final File spec = new File(new File(gemFolder.getParentFile().getParentFile(), SPECIFICATIONS_FOLDER),
                               gemFolder.getName() + "." + GEMSPEC_EXTENSION);
    try {
      final Matcher matcher = BINDIR_PATTERN.matcher(FileUtil.loadFile(spec));
      if (matcher.find()) return matcher.group(1);
    }
    catch (IOException ignored) {
    }
    return BIN_FOLDER;
  }

  public static boolean isGemExecutableRubyScriptExists(@Nullable final Module module, @Nullable final Sdk sdk,
                                                        @NotNull final String gemName, @NotNull final String executableName) {
    return sdk != null && getGemExecutableRubyScriptPath(module, sdk, gemName, executableName) != null;
  }

  /**
   * The .gemspec file in the folder, if it has one.
   */
  @Nullable
  public static VirtualFile getSpecFile(@Nullable final VirtualFile dir) {
    if (dir == null || !dir.isDirectory()) return null;
    for (VirtualFile child : dir.getChildren()) {
      if (!child.isDirectory() && GEMSPEC_EXTENSION.equals(child.getExtension())) return child;
    }
    return null;
  }

  /**
   * Whether the URL is that of a folder holding installed gems: a gems folder beside RubyGems' specifications.
   */
  public static boolean isGemsRootUrl(@Nullable final String url) {
    final VirtualFile root = url != null ? VirtualFileManager.getInstance().findFileByUrl(url) : null;
    return root != null && root.isDirectory() && "gems".equals(root.getName()) &&
           root.getParent() != null && root.getParent().findChild(SPECIFICATIONS_FOLDER) != null;
  }

  /**
   * The lib folders of the gems installed in the gems folder.
   */
  @NotNull
  public static List<VirtualFile> getAllGemsLibUrls(@NotNull final VirtualFile gemsRoot) {
    final List<VirtualFile> libs = new ArrayList<VirtualFile>();
    for (VirtualFile gem : gemsRoot.getChildren()) {
      final VirtualFile lib = gem.isDirectory() ? gem.findChild(LIB_FOLDER) : null;
      if (lib != null && lib.isDirectory()) libs.add(lib);
    }
    return libs;
  }

  /**
   * Whether the module's Ruby SDK has one of the gems, or its Rails application one of the plug-ins.
   */
  public static boolean isGemOrRailsPluginSupportEnabled(@NotNull final Module module, @NotNull final String[] gemNames,
                                                         @NotNull final String[] pluginNames) {
    return isGemOrRailsPluginSupportProbablyEnabled(module, RModuleUtil.getInstance().findRubySdkForModule(module), gemNames, pluginNames);
  }

  /**
   * As isGemOrRailsPluginSupportEnabled, with the gems of the given SDK (which the module may not have yet).
   */
  public static boolean isGemOrRailsPluginSupportProbablyEnabled(@NotNull final Module module, @Nullable final Sdk sdk,
                                                                 @NotNull final String[] gemNames, @NotNull final String[] pluginNames) {
    if (sdk != null) {
      for (GemInfo gem : GemManager.getInstance().getAllGems(sdk)) {
        for (String name : gemNames) {
          if (name.equals(gem.getName())) return true;
        }
      }
    }
    return findRailsPlugin(module, pluginNames) != null;
  }

  /**
   * The lib folder of the module's gem of that name, else of the first of the Rails application's plug-ins there is.
   */
  @Nullable
  public static VirtualFile getGemOrRailsPluginLibDir(@NotNull final Module module, @NotNull final String gemName,
                                                      @NotNull final String[] pluginNames) {
    final GemInfo gem = GemManager.findGem(module, gemName);
    if (gem != null && gem.getLibFolder() != null) return gem.getLibFolder();
    final VirtualFile plugin = findRailsPlugin(module, pluginNames);
    return plugin != null ? plugin.findChild(LIB_FOLDER) : null;
  }

  @Nullable
  private static VirtualFile findRailsPlugin(@NotNull final Module module, @NotNull final String[] pluginNames) {
    final VirtualFile pluginsRoot = RailsUtil.getPluginsRoot(module);
    if (pluginsRoot == null) return null;
    for (String name : pluginNames) {
      final VirtualFile plugin = pluginsRoot.findChild(name.trim());
      if (plugin != null && plugin.isDirectory()) return plugin;
    }
    return null;
  }

  /**
   * The path a Gemfile's path: option names, taken from the Gemfile's folder when relative.
   */
  @NotNull
  public static String getGemUrlFromPath(@NotNull final String path, @Nullable final VirtualFile baseDir) {
    final File file = new File(path);
    if (file.isAbsolute() || baseDir == null) return file.toPath().normalize().toString();
    return new File(baseDir.getPath(), path).toPath().normalize().toString();
  }

  /**
   * The path of the script of that name in a gem's bin folder, if it is there.
   */
  @Nullable
  public static String findScriptInBinDir(@NotNull final String scriptName, @Nullable final VirtualFile binDir) {
    final VirtualFile script = binDir != null ? binDir.findChild(scriptName) : null;
    return script != null && !script.isDirectory() ? script.getPath() : null;
  }

  /**
   * Whether the module is a gem's source: it has the gem facet, or a .gemspec in a content root.
   */
  public static boolean isGemModule(@NotNull final Module module) {
    if (GemFacet.getInstance(module) != null) return true;
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      if (getSpecFile(root) != null) return true;
    }
    return false;
  }

  /**
   * The requirements that no gem of the SDK (nor a gem from a path the requirements name) satisfies; all of them
   * without an SDK.
   */
  @NotNull
  public static Collection<GemDependency> getMissingDependencies(@Nullable final Sdk sdk, @Nullable final Module module,
                                                                 @NotNull final Set<GemDependency> dependencies) {
    final List<GemInfo> gems = new ArrayList<GemInfo>(GemManager.buildGemsFromPathRequirements(dependencies));
    if (sdk != null) gems.addAll(GemManager.getInstance().getAllGems(sdk));
    final List<GemDependency> missing = new ArrayList<GemDependency>();
    for (GemDependency dependency : dependencies) {
      boolean satisfied = false;
      for (GemInfo gem : gems) {
        if (dependency.isSatisfied(gem)) {
          satisfied = true;
          break;
        }
      }
      if (!satisfied) missing.add(dependency);
    }
    return missing;
  }

  /**
   * URLs of the folders of the gems installed for the SDK, as its gems folders hold them now.
   */
  @NotNull
  public static Set<String> determineGemUrlsForSDK(@NotNull final Sdk sdk) {
    final Set<String> urls = new LinkedHashSet<String>();
    for (String rootUrl : GemManager.getInstance().getGemRootUrlsForSDK(sdk)) {
      final File[] gems = new File(VfsUtilCore.urlToPath(rootUrl)).listFiles();
      if (gems == null) continue;
      for (File gem : gems) {
        if (gem.isDirectory()) urls.add(VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(gem.getPath())));
      }
    }
    return urls;
  }
}
