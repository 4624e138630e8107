/*
 * Wraps a module that carries a Rails facet and answers questions about its directory layout:
 * where the app, test, config, db and vendor roots are, and whether a file lies under one of them.
 * Instances come only from the static factories, which return null unless a module is found and
 * has a facet. Most root getters turn a URL from the facet configuration's paths into a file
 * through the virtual file manager, so they return null when that directory does not exist. Helper
 * and model lookups prefix names with the underscored project name when the app is an engine, and
 * that depends on getApplicationFile.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScopesCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.BaseRailsFacetConfiguration;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class RailsApp {
  @NotNull private final Module module;
  /**
   * Facet whose configuration supplies every URL-based root; the private constructor is called
   * only from fromModule, after a null check.
   */
  private final BaseRailsFacet railsFacet;

  @Nullable
  public static RailsApp fromFile(@NotNull Project project, final @NotNull VirtualFile file) {
    // A file outside any module gives a null module, which fromModule turns into a null result.
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    return fromModule(module);
  }

  @Contract("null -> null")
  @Nullable
  public static RailsApp fromModule(@Nullable final Module module) {
    if (module != null) {
      BaseRailsFacet railsFacet = BaseRailsFacet.getInstance(module);
      if (railsFacet != null) {
        return new RailsApp(module, railsFacet);
      }
    }
    return null;
  }

  @Nullable
  public static RailsApp fromPsiElement(@NotNull PsiElement psiElement) {
    Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
    return module != null ? fromModule(module) : null;
  }

  private RailsApp(@NotNull final Module _module, final BaseRailsFacet railsFacet) {
    module = _module;
    this.railsFacet = railsFacet;
  }

  public Project getProject() {
    return module.getProject();
  }

  @NotNull
  public Module getModule() {
    return module;
  }

  @NotNull
  public StandardRailsPaths getPaths() {
    // Every URL-based getter below goes through these paths, so the facet's configuration must be
    // a BaseRailsFacetConfiguration for the cast to succeed.
    return ((BaseRailsFacetConfiguration) railsFacet.getConfiguration()).getPaths();
  }

  public boolean isAppFile(PsiFile file) {
    return isAppFile(file.getVirtualFile());
  }

  public boolean isAppFile(VirtualFile file) {
    // A missing app root makes this false instead of throwing, through isNotNullAncestor.
    return isNotNullAncestor(RailsUtil.getAppRoot(module), file);
  }

  public boolean isVendorFile(PsiFile file) {
    return isVendorFile(file.getVirtualFile());
  }

  public boolean isVendorFile(VirtualFile file) {
    return isNotNullAncestor(RailsUtil.getVendorRoot(module), file);
  }

  public boolean isVendorGemFile(PsiFile file) {
    return isVendorGemFile(file.getVirtualFile());
  }

  public boolean isVendorGemFile(VirtualFile file) {
    return isNotNullAncestor(getVendorGemsRoot(), file);
  }

  public boolean isEdgeRailsFile(PsiFile file) {
    return isEdgeRailsFile(file.getVirtualFile());
  }

  public boolean isEdgeRailsFile(VirtualFile file) {
    return isNotNullAncestor(RailsUtil.getEdgeRailsRoot(module), file);
  }

  public boolean isTestFile(PsiFile file) {
    return isTestFile(file.getVirtualFile());
  }

  public boolean isTestFile(VirtualFile file) {
    // A file is a test if it lies under the unit test root, the spec root or the features
    // directory; any of these roots that does not exist is skipped.
    return isNotNullAncestor(getUTestsRoot(), file) ||
           isNotNullAncestor(getSpecTestsRoot(), file) ||
           isNotNullAncestor(getFeaturesRoot(), file);
  }

  public boolean isInAppFile(PsiElement element) {
    PsiFile containingFile = element.getContainingFile();
    // Elements with no containing file never count as app files.
    return containingFile != null && isAppFile(containingFile);
  }

  public boolean isMigration(VirtualFile file) {
    final VirtualFile migrationsRoot = getMigrationsRoot();
    // Strict check, so the migrations directory itself is not a migration, but
    // db/migrate/001_create_users.rb under it is.
    return migrationsRoot != null && VfsUtilCore.isAncestor(migrationsRoot, file, true);
  }


  /**
   * Strict ancestry: the root itself returns false, while a file anywhere below it returns true; a
   * null root also returns false.
   */
  private static boolean isNotNullAncestor(@Nullable final VirtualFile ancestor, @NotNull final VirtualFile file) {
    return ancestor != null && VfsUtilCore.isAncestor(ancestor, file, true);
  }

  @Nullable
  public RailsHelper findHelper(final String shortName) {
    VirtualFile helpersRoot = getHelpersRoot();
    // For a non-engine app the prefix is empty, so shortName "users" becomes "users_helper.rb",
    // resolved relative to the helpers root; in an engine the prefixed name includes a
    // subdirectory.
    String helperFileName = appendProjectPrefix(shortName) + "_helper.rb";
    if (helpersRoot == null) return null;
    VirtualFile helperFile = helpersRoot.findFileByRelativePath(helperFileName);

    return helperFile != null ? RailsHelper.fromFile(module, helperFile) : null;
  }

  public List<RailsHelper> getAllHelpers() {
    List<RailsHelper> result = new ArrayList<RailsHelper>();
    VirtualFile helpers = getHelpersRoot();
    if (helpers != null) {
      List<VirtualFile> helperScripts = new ArrayList<VirtualFile>();
      // Collects the Ruby files under the helpers root into helperScripts; scripts that
      // RailsHelper.fromFile rejects with null are left out of the result.
      RubyVirtualFileScanner.addRubyFiles(helpers, helperScripts);
      for (VirtualFile helperScript : helperScripts) {
        final RailsHelper helper = RailsHelper.fromFile(module, helperScript);
        if (helper != null) result.add(helper);
      }
    }

    return result;
  }

  @Nullable
  public RailsModel findModelByName(final String model) {
    VirtualFile modelsRoot = getModelsRoot();
    if (modelsRoot == null) return null;
    // Model "user" maps to "user.rb" under the models root, with the engine prefix inserted first
    // when the app is an engine.
    VirtualFile modelFile = modelsRoot.findFileByRelativePath(appendProjectPrefix(model) + ".rb");
    return modelFile != null ? RailsModel.fromFile(module, modelFile) : null;
  }

  @Nullable
  public RailsHelper getApplicationHelper() {
    return findHelper("application");
  }

  @Nullable
  public VirtualFile getDBSchemaFile() {
    return findFileByUrl(getPaths().getDbSchemaURL());
  }

  @Nullable
  public VirtualFile getDBSeedsFile() {
    return findFileByUrl(getPaths().getDbSeedsURL());
  }

  @Nullable
  public VirtualFile getRoutesFile() {
    final VirtualFile configRoot = RailsUtil.getConfigRoot(module);
    return configRoot != null ? configRoot.findChild("routes.rb") : null;
  }

  @Nullable
  public RailsController getApplicationController() {
    return findController("application");
  }

  @Nullable
  public VirtualFile getApplicationFile() {
    String appUrl = getApplicationFileUrl();
    if (appUrl == null) return null;
    // First tries the application.rb file under the facet's home directory URL.
    VirtualFile applicationFile = VirtualFileManager.getInstance().findFileByUrl(appUrl);
    if (applicationFile != null) return applicationFile;

    VirtualFile appRoot = getAppRoot();
    // Fallback for engines: if the app root's parent holds a gem spec, the app is treated as a
    // gem-packaged engine.
    VirtualFile spec = appRoot != null ? GemUtil.getSpecFile(appRoot.getParent()) : null;
    VirtualFile libsRoot = getLibsRoot();
    if (spec != null && libsRoot != null) {
      // Searches the libs root and all its subdirectories by file name through the index, so
      // results reflect indexed content.
      PsiFile[] enginesFile = FilenameIndex.getFilesByName(getProject(), "engine.rb",
                                            GlobalSearchScopesCore.directoryScope(getProject(), libsRoot, true));
      if (enginesFile.length > 0) {
        // With several engine.rb files only the first one the index returns is used; isEngine then
        // sees a name other than application.rb.
        return enginesFile[0].getVirtualFile();
      }
    }
    return null;
  }

  @Nullable
  public String getApplicationFileUrl() {
    // A null home directory URL means no application file URL can be built, and getApplicationFile
    // returns null.
    final String url = RailsFacetUtil.getRailsAppHomeDirPathUrl(module);
    if (url == null) return null;
    return StandardRailsPaths.buildApplicationRbUrl(url);
  }

  @Nullable
  public String getProjectName() {
    BaseRailsFacet facet = BaseRailsFacet.getInstance(module);
    return facet != null ? facet.getProjectName() : null;
  }

  @Nullable
  public String getProjectPrefix() {
    // Each call runs isEngine, which resolves the application file again, so every prefixed lookup
    // repeats that search.
    return isEngine() ? NamingConventions.toUnderscoreCase(getProjectName()) + "/" : "";
  }

  public String appendProjectPrefix(final String className) {
    String prefix = getProjectPrefix();
    // A name that already starts with the prefix is returned unchanged, so prefixing twice is
    // harmless; with the empty prefix of a non-engine app startsWith is always true and the name
    // comes back as is.
    return className.startsWith(prefix) ? className : prefix + className;
  }

  @Nullable
  public RailsController findController(final String shortName) {
    return RailsController.fromQualifiedName(module, shortName);
  }

  @Nullable
  public VirtualFile getControllersRoot() {
    return RailsUtil.getControllersRoot(module);
  }

  @Nullable
  public VirtualFile getHelpersRoot() {
    return RailsUtil.getHelpersRoot(module);
  }

  @Nullable
  public VirtualFile getAssetsRoot() {
    return RailsUtil.getAssetsRoot(module);
  }

  @Nullable
  public VirtualFile getInitializersRoot() {
    // Same lookup as findFileByUrl, on the initializers URL from the configured paths.
    return VirtualFileManager.getInstance().findFileByUrl(getInitializersRootUrl());
  }

  @NotNull
  public String getInitializersRootUrl() {
    return getPaths().getInitializersRootUrl();
  }

  @Nullable
  public VirtualFile getModelsRoot() {
    return findFileByUrl(getPaths().getModelsRootURL());
  }

  @Nullable
  public VirtualFile getMailersRoot() {
    return findFileByUrl(getPaths().getMailersRootURL());
  }

  @Nullable
  public VirtualFile getConfigRoot() {
    return findFileByUrl(getPaths().getConfigRootURL());
  }

  @Nullable
  public VirtualFile getViewsRoot() {
    return findFileByUrl(getPaths().getViewsRootURL());
  }

  @Nullable
  public VirtualFile getVendorRoot() {
    return findFileByUrl(getPaths().getVendorRootURL());
  }

  @Nullable
  public VirtualFile getVendorGemsRoot() {
    // Resolves vendor/gems; null when the vendor root itself is missing.
    return findChild("gems", getVendorRoot());
  }

  @Nullable
  public VirtualFile getLayoutsRoot() {
    return findFileByUrl(getPaths().getLayoutsRootURL());
  }

  @Nullable
  public VirtualFile getLibsRoot() {
    return findFileByUrl(getPaths().getLibsRootURL());
  }

  @Nullable
  public VirtualFile getRailsApplicationRoot() {
    return findFileByUrl(getPaths().getRailsApplicationHomeURL());
  }

  @Nullable
  public VirtualFile getAppRoot() {
    return RailsUtil.getAppRoot(module);
  }

  @Nullable
  public VirtualFile getDBRoot() {
    return findFileByUrl(getPaths().getDbRootURL());
  }

  @Nullable
  public VirtualFile getMigrationsRoot() {
    return findFileByUrl(getPaths().getMigrationsRootURL());
  }

  @Nullable
  public VirtualFile getPluginsRoot() {
    return findFileByUrl(getPaths().getPluginsRootURL());
  }

  @Nullable
  public VirtualFile getUTestsRoot() {
    return findFileByUrl(getPaths().getTestsStdUnitRootURL());
  }

  @Nullable
  public VirtualFile getUTestsHelpersRoot() {
    // Resolves helpers inside the unit folder of the unit tests root; any missing level gives
    // null.
    return findChild("helpers", findUnitTestsChild("unit"));
  }

  @Nullable
  public VirtualFile getSpecTestsRoot() {
    return findFileByUrl(getPaths().getTestsSpecRootURL());
  }

  @Nullable
  public VirtualFile getFeaturesRoot() {
    // The features directory is looked for directly under the application home, not under the
    // tests root.
    return findChild("features", getRailsApplicationRoot());
  }

  @Nullable
  public String getLogsPath() {
    // Built from the home URL alone and never checked on disk, so the path may name a log
    // directory that does not exist.
    return VfsUtilCore.urlToPath(VirtualFileUtil.buildUrl(getPaths().getRailsApplicationHomeURL(), "log"));
  }

  @Nullable
  public VirtualFile getPublicRoot() {
    return findFileByUrl(getPaths().getPublicRootURL());
  }

  @Nullable
  public VirtualFile getFunctionalTestsRoot() {
    return findUnitTestsChild("functional");
  }

  @Nullable
  public VirtualFile getUnitTestsRoot() {
    return findUnitTestsChild("unit");
  }

  @Nullable
  public VirtualFile getSpecTestsModelsRoot() {
    return findSpecTestsChild("models");
  }

  @Nullable
  public VirtualFile getSpecTestsViewsRoot() {
    return findSpecTestsChild("views");
  }

  @Nullable
  public VirtualFile getSpecTestsHelpersRoot() {
    return findSpecTestsChild("helpers");
  }

  @Nullable
  public VirtualFile getSpecTestsControllersRoot() {
    return findSpecTestsChild("controllers");
  }

  @Nullable
  public VirtualFile getIntegrationTestRoot() {
    return findUnitTestsChild("integration");
  }

  @Nullable
  private VirtualFile findUnitTestsChild(final String name) {
    // Shared by the functional, unit and integration getters; null when the unit tests root is
    // missing.
    return findChild(name, getUTestsRoot());
  }

  @Nullable
  private VirtualFile findSpecTestsChild(final String name) {
    return findChild(name, getSpecTestsRoot());
  }

  @Nullable
  private static VirtualFile findFileByUrl(String fileUrl) {
    return VirtualFileManager.getInstance().findFileByUrl(fileUrl);
  }

  @Nullable
  private static VirtualFile findChild(final String name, final VirtualFile rootPath) {
    // Null-safe so chained lookups collapse to null at the first missing directory instead of
    // throwing.
    return rootPath != null ? rootPath.findChild(name) : null;
  }

  @Nullable
  public VirtualFile getEnvironmentsRoot() {
    final VirtualFile configRoot = RailsUtil.getConfigRoot(module);
    return configRoot != null ? configRoot.findChild("environments") : null;
  }

  public static boolean isRails3App(final Module module) {
    // Works on any module, even one without a Rails facet; a null module or no rails gem gives
    // false.
    final GemInfo rails = module != null ? GemManager.findGem(module, "rails") : null;
    return rails != null && RailsUtil.isRails30OrHigher(rails.getVersion());
  }

  public boolean isRails3App() {
    return isRails3App(module);
  }

  public boolean isEngine() {
    final VirtualFile appFile = getApplicationFile();
    // An app is an engine only when an application file was found but is not named application.rb,
    // which happens when getApplicationFile fell back to an engine.rb file.
    return appFile != null && !"application.rb".equals(appFile.getName());
  }
}
