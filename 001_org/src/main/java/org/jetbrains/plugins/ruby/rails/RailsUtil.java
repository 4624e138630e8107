/*
 * Finds the folders and files of a module's Rails application and answers questions about its
 * Rails version and support. Most root getters ask RailsFacetUtil for the module's
 * StandardRailsPaths and turn one of its URLs into a VirtualFile through VirtualFileManager. The
 * others, such as services, apis, vendor/rails, test mocks, environments and scripts, join a fixed
 * relative path to the application's home URL instead. Version checks look up the module's rails
 * gem through GemManager and compare its version string with VersionComparatorUtil. Nothing is
 * cached: each call looks up paths and files again, so results follow changes to the facet and to
 * the disk.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * The folders of a module's Rails application. Each root is null when the module has no Rails
 * facet or the folder does not exist.
 */
public class RailsUtil {
  /**
   * Matched with String.endsWith, so the check is case-sensitive: "dev.RB" is not counted.
   */
  @NonNls private static final String RB_EXTENSION = ".rb";
  /**
   * Compared by exact equality with gem names, so only the gem named exactly "rails" counts.
   */
  @NonNls private static final String RAILS_GEM = "rails";

  private RailsUtil() {
  }

  @Nullable
  private static VirtualFile findByUrl(@Nullable final String url) {
    // Every lookup in this class goes through here, so a missing URL and a file that does not
    // exist both come out as null.
    return url != null ? VirtualFileManager.getInstance().findFileByUrl(url) : null;
  }

  @Nullable
  private static VirtualFile findUnderHome(@NotNull final Module module, @NonNls @NotNull final String relativePath) {
    final String homeUrl = RailsFacetUtil.getRailsAppHomeDirPathUrl(module);
    return homeUrl != null ? findByUrl(homeUrl + "/" + relativePath) : null;
  }

  @Nullable
  public static VirtualFile getAppRoot(@NotNull final Module module) {
    // This pattern repeats in the getters below: with no paths object the result is null,
    // otherwise it is the file at that URL or null.
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getAppRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getControllersRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getControllerRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getModelsRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getModelsRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getHelpersRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getHelpersRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getViewsRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getViewsRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getLayoutsRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getLayoutsRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getDefaultSharedPartialsRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getDefaultSharedPartialsRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getAssetsRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getAppAssetsRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getServicesRoot(@NotNull final Module module) {
    // Services and apis are found by a fixed path under the home folder, not through
    // StandardRailsPaths.
    return findUnderHome(module, "app/services");
  }

  @Nullable
  public static VirtualFile getApisRoot(@NotNull final Module module) {
    return findUnderHome(module, "app/apis");
  }

  @Nullable
  public static VirtualFile getConfigRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getConfigRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getDBFolderRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getDbRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getMigrationsRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getMigrationsRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getVendorRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getVendorRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getPluginsRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getPluginsRootURL()) : null;
  }

  /**
   * Rails frozen into the application, vendor/rails.
   */
  @Nullable
  public static VirtualFile getEdgeRailsRoot(@NotNull final Module module) {
    return findUnderHome(module, "vendor/rails");
  }

  @Nullable
  public static VirtualFile getLibsRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getLibsRootURL()) : null;
  }

  @Nullable
  public static VirtualFile getTestsStdUnitRoot(@NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? findByUrl(paths.getTestsStdUnitRootURL()) : null;
  }

  /**
   * Mocks of the test environment, test/mocks/test, which test_helper puts on the load path.
   */
  @Nullable
  public static VirtualFile getTestMockEnvironmentRoot(@NotNull final Module module) {
    return findUnderHome(module, "test/mocks/test");
  }

  /**
   * The names of the environments configured in config/environments, sorted.
   */
  @NotNull
  public static String[] getAllEnvironments(@Nullable final Module module) {
    // A null module or a missing config/environments folder gives an empty array, never null.
    final VirtualFile environments = module != null ? findUnderHome(module, "config/environments") : null;
    final List<String> names = new ArrayList<String>();
    if (environments != null && environments.isDirectory()) {
      for (VirtualFile file : environments.getChildren()) {
        // Only plain files ending in ".rb" count. For development.rb, test.rb and README the
        // result is ["development", "test"]; subfolders are skipped.
        if (!file.isDirectory() && file.getName().endsWith(RB_EXTENSION)) {
          names.add(file.getNameWithoutExtension());
        }
      }
    }
    final String[] result = names.toArray(new String[names.size()]);
    // Arrays.sort uses natural String order, so names are ordered case-sensitively, with uppercase
    // before lowercase.
    Arrays.sort(result);
    return result;
  }

  /**
   * The path of a script of the application's script folder, e.g. script/spec; null when there is
   * no such file.
   */
  @Nullable
  public static String getRailsScriptExecutablePath(@NotNull final Module module, @NonNls @NotNull final String scriptName) {
    final VirtualFile script = findUnderHome(module, "script/" + scriptName);
    // A folder with the script's name also gives null. The result is a file-system path, not a
    // URL.
    return script != null && !script.isDirectory() ? script.getPath() : null;
  }

  /**
   * The path of the file at relativePath under the folder with the given URL, or null when it does
   * not exist.
   */
  @Nullable
  public static String getPathIfFileExists(@NotNull final String rootUrl, @NonNls @NotNull final String relativePath) {
    final VirtualFile file = findByUrl(rootUrl + "/" + relativePath);
    return file != null ? file.getPath() : null;
  }

  public static boolean isUnderVendor(@Nullable final VirtualFile file, @NotNull final Module module) {
    final VirtualFile vendorRoot = getVendorRoot(module);
    // With strict set to false, the vendor folder itself also counts as under vendor. A null file
    // or a missing vendor root gives false.
    return file != null && vendorRoot != null && VfsUtilCore.isAncestor(vendorRoot, file, false);
  }

  public static boolean isUnderVendor(@NotNull final PsiElement element) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    final PsiFile file = element.getContainingFile();
    // Elements outside a module, and files with no virtual file such as in-memory ones, give
    // false.
    return module != null && file != null && isUnderVendor(file.getVirtualFile(), module);
  }

  @NotNull
  public static Module[] getAllModulesWithRailsSupport(@NotNull final Project project) {
    final List<Module> result = new ArrayList<Module>();
    // Modules keep the order ModuleManager returns them in.
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (RailsFacetUtil.hasRailsSupport(module)) {
        result.add(module);
      }
    }
    return result.toArray(new Module[result.size()]);
  }

  /**
   * The version of the rails gem the module uses, or null when it uses none.
   */
  @Nullable
  private static String getAttachedRailsVersion(@Nullable final Module module) {
    // A null module gives null without a gem lookup.
    final GemInfo rails = module != null ? GemManager.findGem(module, RAILS_GEM) : null;
    return rails != null ? rails.getVersion() : null;
  }

  public static boolean isRails30OrHigher(@Nullable final String railsVersion) {
    // "3.2.22" gives true, while "2.3.18" and null give false.
    return railsVersion != null && VersionComparatorUtil.compare(railsVersion, "3.0.0") >= 0;
  }

  public static boolean isAttachedRails_3_0_OrHigher(@Nullable final Module module) {
    return isRails30OrHigher(getAttachedRailsVersion(module));
  }

  /**
   * False also when the module uses no rails gem.
   */
  public static boolean isAttachedRails_Lower_3_0(@Nullable final Module module) {
    // This is not the same as negating isAttachedRails_3_0_OrHigher, which gives false when no gem
    // is found and would make this true.
    final String version = getAttachedRailsVersion(module);
    return version != null && !isRails30OrHigher(version);
  }

  public static boolean isRails31OrHigher(@Nullable final Module module) {
    final String version = getAttachedRailsVersion(module);
    // "3.1.0" compares equal to the threshold, so it counts as 3.1 or higher.
    return version != null && VersionComparatorUtil.compare(version, "3.1.0") >= 0;
  }

  public static boolean isRails40OrHigher(@Nullable final Module module) {
    final String version = getAttachedRailsVersion(module);
    return version != null && VersionComparatorUtil.compare(version, "4.0.0") >= 0;
  }

  /**
   * A Rails 3 or newer application has config/application.rb.
   */
  public static boolean isRails3OrNewerApplication(@NotNull final Module module) {
    final String homeUrl = RailsFacetUtil.getRailsAppHomeDirPathUrl(module);
    // Decides by the presence of config/application.rb alone, so it works even when no rails gem
    // is found.
    return homeUrl != null && findByUrl(StandardRailsPaths.buildApplicationRbUrl(homeUrl)) != null;
  }

  /**
   * Rails is there when the module has Rails support or uses the rails gem, or the SDK holds that gem.
   */
  public static boolean hasRailsSupportInSDKOrModule(@Nullable final Sdk sdk, @Nullable final Module module) {
    // The module is checked first, by facet or by gem; the SDK's full gem list is scanned only
    // when that check fails.
    if (module != null && (RailsFacetUtil.hasRailsSupport(module) || GemManager.findGem(module, RAILS_GEM) != null)) {
      return true;
    }
    if (sdk != null) {
      for (GemInfo gem : GemManager.getInstance().getAllGems(sdk)) {
        if (RAILS_GEM.equals(gem.getName())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * config/environment.rb of the module's Rails application, which loads the application and, before
   * Rails 3, held its settings; null when it is missing.
   */
  @Nullable
  public static PsiFile getEnvironment(@NotNull final Module module) {
    final VirtualFile configRoot = getConfigRoot(module);
    // findChild looks only directly inside the config root, with the exact name "environment.rb".
    final VirtualFile environment = configRoot != null ? configRoot.findChild("environment.rb") : null;
    return environment != null ? PsiManager.getInstance(module.getProject()).findFile(environment) : null;
  }

  /**
   * config/environment.rb and the files of config/environments of the module's Rails application,
   * which hold its settings (and, before Rails 3, its config.gem lines).
   */
  @NotNull
  public static List<RFile> getAllEnvironmentConfigFiles(@NotNull final Module module) {
    final List<RFile> files = new ArrayList<RFile>();
    final PsiFile environment = getEnvironment(module);
    // A null file or one that is not an RFile is skipped. environment.rb comes first, followed by
    // the environments files in getChildren order, which is unsorted, unlike getAllEnvironments.
    if (environment instanceof RFile) {
      files.add((RFile)environment);
    }
    // The environments folder is found under the home folder directly, while environment.rb comes
    // from the configured config root.
    final VirtualFile environments = findUnderHome(module, "config/environments");
    if (environments != null && environments.isDirectory()) {
      final PsiManager manager = PsiManager.getInstance(module.getProject());
      for (VirtualFile file : environments.getChildren()) {
        if (!file.isDirectory() && file.getName().endsWith(RB_EXTENSION)) {
          final PsiFile psiFile = manager.findFile(file);
          if (psiFile instanceof RFile) {
            files.add((RFile)psiFile);
          }
        }
      }
    }
    return files;
  }

  /**
   * Whether a new application should not be made with this rails gem version by default: a pre-release
   * (alpha, beta, rc, pre...), whose version has a part that is not a number.
   */
  public static boolean shouldWarnRailsVersion(@Nullable final String version) {
    // An unknown version also gets the warning.
    if (version == null) {
      return true;
    }
    // "4.2.1" gives false, while "5.0.0.beta3" and "4.2.0.rc1" give true. An empty part such as in
    // "4..2" fails the digits check and gives true, whereas "4.2." gives false because split drops
    // the trailing empty part.
    for (String part : version.split("\\.")) {
      if (!part.matches("\\d+")) {
        return true;
      }
    }
    return false;
  }
}
