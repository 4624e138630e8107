/*
 * Finds a Ruby module's Bundler files (Gemfile, Gemfile.lock, .bundle/config and the gem folder
 * its BUNDLE_PATH names) and uses them to prepare command lines that run under Bundler. Content
 * roots are searched in the order getModuleContentRoots gives, with the root holding the module
 * file first. When the inspection tool launch settings are activated, the Gemfile and lock file
 * come from the configured path instead. patchCommandLine fills BUNDLE_BIN_PATH, PATH,
 * BUNDLE_GEMFILE, RUBYLIB and RUBYOPT so the interpreter loads bundler/setup, and
 * patchBundleExecCommandLine turns the command into "bundle exec"; the preprocessors apply these
 * in that order, and only while isBundlerRuntimeEmulationEnabled holds. Other helpers read Gemfile
 * group blocks and BUNDLE_WITHOUT groups, and run "bundle install" in a run console.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.HashSet;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cli.RMInspectionToolLaunchSettings;
import org.jetbrains.plugins.ruby.gem.GemCallTypeProvider;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.bundler.BundleExecSettings;
import org.jetbrains.plugins.ruby.gem.detector.GemDetector;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsChangeWatcher;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.run.CmdlinePreprocessor;
import org.jetbrains.plugins.ruby.ruby.run.LocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.LocalRubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

public class BundlerUtil {
  private final static Logger LOG = Logger.getInstance(BundlerUtil.class);
  public static final String BUNDLER = "bundler";
  public static final String GEMFILE = "Gemfile";
  public static final String GEMFILE_LOCK = "Gemfile.lock";
  private static final String BUNDLE_DIR_NAME = ".bundle";
  private static final String BUNDLER_DIR_NAME = ".bundler";
  public static final String CONFIG_FILE_NAME = "config";
  /**
   * MULTILINE lets ^ and $ match at each line of the config text, so group 1 takes the rest of the
   * BUNDLE_PATH line; for example BUNDLE_PATH: "vendor/bundle" captures "vendor/bundle" with its
   * quotes, which getBundlePath strips.
   */
  private static final Pattern BUNDLE_PATH_PATTERN = Pattern.compile("^\\s*BUNDLE_PATH:\\s*(.*)$", Pattern.MULTILINE);
  /**
   * Matched the same way as BUNDLE_PATH; readWithoutGroups splits the captured value on ':' into
   * group names.
   */
  private static final Pattern BUNDLE_WITHOUT_PATTERN = Pattern.compile("^\\s*BUNDLE_WITHOUT:\\s*(.*)$", Pattern.MULTILINE);
  /**
   * Appended to gem roots by addBundlerPaths and addRVMBundleUrl, and used as the marker that
   * isFakeRVMBundlerGemRootUrl checks for.
   */
  private static final String BUNDLER_GEMS_PATH_SUFFIX = "/bundler/gems";

  private static final String PATH_SEPARATOR = "/";
  private static final String GROUP_CALL_NAME = "group";


  @NonNls private static final String TEAMCITY_LOADPATH_PATCH_PATH = "test/unit/ui/teamcity/loadpath_patch.rb";
  /**
   * Added to RUBYOPT by patchCommandLine so Ruby requires bundler/setup at start;
   * patchBundleExecCommandLine strips it again before the command is routed through bundle exec.
   */
  public static final String RBUNDLER_SETUP = "-rbundler/setup";
  public static final String BUNDLER_HTTP_PROXY_ENV_VAR = "HTTP_PROXY";

  /**
   * Holds only static helpers; the private constructor keeps the class from being instantiated.
   */
  private BundlerUtil() {
  }

  /**
   * Appends the bin folder under the BUNDLE_PATH gem folder first, then each content root's bin
   * folder, in root order; a null or disposed module adds nothing.
   */
  public static void addBundlerBinPaths(Module module, List<String> binPaths) {
    if (module == null || module.isDisposed()) return;

    addBinIfExists(getBundlerGemsDirFromConfig(module), binPaths);

    for (VirtualFile cr : getModuleContentRoots(module)) {
      addBinIfExists(cr, binPaths);
    }
  }

  /**
   * Adds the path only when a "bin" child is present, so callers never get folders that are
   * missing.
   */
  private static void addBinIfExists(@Nullable VirtualFile dir, @NotNull final List<String> binPaths) {
    if (dir == null) return;

    final VirtualFile bin = dir.findChild("bin");
    if (bin != null) {
      binPaths.add(bin.getPath());
    }
  }

  /**
   * With the inspection settings activated the configured Gemfile path is used whatever the module
   * is. Otherwise the first child passing isBundlerGemfile, in the first content root that has
   * one, is taken. Even with a file found, a null or disposed module yields null, because the PSI
   * lookup needs the module's project.
   */
  @Nullable
  public static RFile getGemFile(@Nullable final Module module) {
    VirtualFile gemFile = null;
    final RMInspectionToolLaunchSettings inspectionToolSettings = RMInspectionToolLaunchSettings.getInstance();
    if (inspectionToolSettings.isActivated()) {
      gemFile = getGemFileFromSettings(inspectionToolSettings);
    }
    else {
      // A disposed module can no longer give content roots or a project, so the search stops here.
      if (module == null || module.isDisposed()) return null;
      final VirtualFile[] contentRoots = getModuleContentRoots(module);
      for (VirtualFile cr : contentRoots) {
        for (VirtualFile child : cr.getChildren()) {
          if (isBundlerGemfile(child)) {
            gemFile = child;
            break;
          }
        }
        // The inner break only leaves the loop over children; this stops the loop over roots at
        // the first match.
        if (gemFile != null) break;
      }
    }
    if (gemFile == null) return null;
    final VirtualFile finalGemFile = gemFile;
    // PSI may only be read under a read action; the disposal check is repeated inside it because
    // the module may be disposed between the search and the lookup.
    final PsiFile file = ApplicationManager.getApplication().runReadAction(new NullableComputable<PsiFile>() {
      @Override
      public PsiFile compute() {
        return
          module == null 
          || module.isDisposed()
          ? null
          : PsiManager.getInstance(module.getProject()).findFile(finalGemFile);
      }
    });
    return file instanceof RFile ? (RFile)file : null;
  }

  /**
   * Moves the root containing the module file to index 0 so every search here prefers it. It swaps
   * rather than shifts: roots [A, B, C] with the module file under C become [C, B, A]. With one
   * root, or no module file, the order is left as given. isAncestor with strict set to false lets
   * the root itself count as containing the file.
   */
  private static VirtualFile[] getModuleContentRoots(Module module) {
    VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
    final VirtualFile moduleFile = module.getModuleFile();
    if (contentRoots.length > 1 && moduleFile != null) {
      for (int i = 0; i < contentRoots.length; i++) {
        VirtualFile contentRoot = contentRoots[i];
        if (VfsUtilCore.isAncestor(contentRoot, moduleFile, false)) {
          ArrayUtil.swap(contentRoots, 0, i);
          break;
        }
      }
    }
    return contentRoots;
  }

  /**
   * Matches the name "Gemfile" exactly through findChild, unlike isBundlerGemfile, and ignores the
   * inspection settings; returns the first match in content root order.
   */
  @Nullable
  public static VirtualFile getBundlerFile(@Nullable Module module) {
    if (module == null) return null;

    for (VirtualFile cr : getModuleContentRoots(module)) {
      VirtualFile gemfile = cr.findChild(GEMFILE);
      if (gemfile != null) {
        return gemfile;
      }
    }
    return null;
  }

  @Nullable
  public static VirtualFile getBundlerLockFile(@Nullable Module module) {
    return findBundlerLockFile(module, false);
  }

  @Nullable
  public static VirtualFile refreshAndGetBundlerLockFile(@Nullable Module module) {
    return findBundlerLockFile(module, true);
  }

  /**
   * In inspection mode only the folder of the configured Gemfile is checked and the module is not
   * consulted. Otherwise each root is checked in order; with needRefresh each root is refreshed
   * synchronously and non-recursively first, so a lock file just written to disk is seen.
   */
  @Nullable
  private static VirtualFile findBundlerLockFile(@Nullable Module module, boolean needRefresh) {
    final RMInspectionToolLaunchSettings inspectionToolSettings = RMInspectionToolLaunchSettings.getInstance();
    if (inspectionToolSettings.isActivated()) {
      VirtualFile gemFile = getGemFileFromSettings(inspectionToolSettings);
      if (gemFile != null) {
        VirtualFile lockFile = findGemlockInDir(gemFile.getParent());
        if (lockFile != null) return lockFile;
      }
      return null;
    }

    if (module == null) return null;

    for (VirtualFile cr : getModuleContentRoots(module)) {
      if (needRefresh) {
        cr.refresh(false, false);
      }
      VirtualFile gemLock = findGemlockInDir(cr);
      if (gemLock != null) return gemLock;
    }
    return null;
  }

  /**
   * The name is compared ignoring case, and the first match in getChildren order wins.
   */
  @Nullable
  private static VirtualFile findGemlockInDir(@NotNull VirtualFile dir) {
    for (VirtualFile child : dir.getChildren()) {
      if (GEMFILE_LOCK.equalsIgnoreCase(child.getName())) return child;
    }
    return null;
  }

  /**
   * Stops at the first content root that has a .bundle folder and returns its config child, or
   * null when that folder has no config, without looking at later roots.
   */
  @Nullable
  private static VirtualFile findBundlerConfigFile(@Nullable Module module, VirtualFile[] contentRoots) {
    if (module == null || module.isDisposed()) return null;

    for (VirtualFile cr : contentRoots) {
      VirtualFile bundleDir = cr.findChild(BUNDLE_DIR_NAME);
      if (bundleDir != null) {
        return bundleDir.findChild(CONFIG_FILE_NAME);
      }
    }
    
    return null;
  }

  /**
   * Resolves ~/.bundle/config through the VFS; null when the home folder or either child is not
   * found there.
   */
  @Nullable
  private static VirtualFile getUserHomeBundleConfig() {
    final VirtualFile userHome = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(SystemProperties.getUserHome()));
    if (userHome == null) return null;

    final VirtualFile bundleDir = userHome.findChild(BUNDLE_DIR_NAME);
    if (bundleDir != null) {
      return bundleDir.findChild(CONFIG_FILE_NAME);
    }
    
    return null;
  }

  public static boolean isBundlerGemfile(@Nullable PsiFileSystemItem file) {
    return file != null && isBundlerGemfile(file.getVirtualFile());
  }

  /**
   * Any non-directory named Gemfile in any letter case counts, such as "gemfile".
   */
  public static boolean isBundlerGemfile(@Nullable VirtualFile file) {
    if (file == null) return false;
    if (file.isDirectory()) return false;

    final String name = file.getName();
    return GEMFILE.equalsIgnoreCase(name);
  }

  /**
   * Resolves each reference of the callee, and the first one that resolves to an RMethod decides:
   * true only when the container of that method's container is named bundler, ignoring case. Later
   * references are not looked at once an RMethod is found.
   */
  public static boolean isBundlerCall(RCall call) {
    final PsiElement callee = call.getPossiblePsiCommand();
    final PsiReference[] refs = callee != null ? callee.getReferences() : null;
    if (refs == null) return false;

    for (PsiReference ref : refs) {
      PsiElement resolved = ref.resolve();
      if (resolved instanceof RMethod) {
        final RContainer parentContainer =
          ((RMethod)resolved).getParentContainer();
        final RContainer namespace = parentContainer != null
          ? parentContainer.getParentContainer()
          : null;
        return namespace != null && BUNDLER.equalsIgnoreCase(namespace.getName());
      }
    }
    
    return false;
  }

  /**
   * Returns the first child in getChildren order whose name ends with .gemspec and does not start
   * with a dot; a null root gives null.
   */
  @Nullable
  public static VirtualFile getGitGemSpec(VirtualFile root) {
    if (root == null) return null;
    for (VirtualFile child : root.getChildren()) {
      String name = child.getName();
      if (name.endsWith(".gemspec")) {
        if (!name.startsWith(".")) {
          return child;
        }
      }
    }
    return null;
  }

  /**
   * Extends the set in two steps. Each existing entry ending in "/gems" gets a "/bundler/gems"
   * sibling; for example ".../gems/1.9.1/gems" adds ".../gems/1.9.1/bundler/gems". Then, under
   * ~/.bundler (or ~/.bundle when that is missing) and its ruby or jruby folder, it adds
   * <ver>/gems and <ver>/bundler/gems. The entries added in this second step are VFS URLs, not
   * plain paths.
   */
  public static void addBundlerPaths(Sdk sdk, Set<String> gemPaths) {
    // Iterates a snapshot array because adding to the set while iterating it directly would throw
    // ConcurrentModificationException.
    String[] content = ArrayUtil.toStringArray(gemPaths);
    for (String each : content) {
      // Entries not ending in "/gems" are added back unchanged, which has no effect on a set.
      gemPaths.add(each.replaceAll("/gems$", BUNDLER_GEMS_PATH_SUFFIX));
    }

    final String userHome = SystemProperties.getUserHome();
    final VirtualFile homeDir = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(userHome));
    if (homeDir == null) return;
    VirtualFile bundleDir = homeDir.findChild(BUNDLER_DIR_NAME);
    if (bundleDir == null) {
      bundleDir = homeDir.findChild(BUNDLE_DIR_NAME);
    }
    if (bundleDir == null) return;
    VirtualFile typeDir = bundleDir.findChild(getSdkTypeStr(sdk));
    if (typeDir == null || !typeDir.isDirectory()) return;
    // The first add reads the builder's value with "/gems" appended without changing the builder;
    // the builder is then extended to .../<ver>/bundler/gems for the second add.
    StringBuilder paths = new StringBuilder(typeDir.getUrl());
    paths.append(PATH_SEPARATOR).append(getGemSdkVersion(sdk));
    gemPaths.add(paths.toString() + PATH_SEPARATOR + "gems");

    paths.append(PATH_SEPARATOR).append("bundler");
    paths.append(PATH_SEPARATOR).append("gems");
    gemPaths.add(paths.toString());
  }

  /**
   * Gives the version folder name that findGemFolderForSdk and addBundlerPaths put under a ruby or
   * jruby folder. Checks run from the newest version down, and anything not matched falls back to
   * "1.8". For 1.9, JRuby uses "1.9" while other SDKs use "1.9.1".
   */
  @NotNull
  public static String getGemSdkVersion(@Nullable Sdk sdk) {
    String ver;
    if (RubySdkUtil.isRuby22(sdk)) {
      ver = "2.2.0";
    }
    else if (RubySdkUtil.isRuby21(sdk)) {
      ver = "2.1.0";
    }
    else if (RubySdkUtil.isRuby20(sdk)) {
      ver = "2.0.0";
    }
    else if (RubySdkUtil.isRuby19(sdk)) {
      ver = JRubySdkUtil.isJRubySDK(sdk) ? "1.9" : "1.9.1";
    }
    else {
      ver = "1.8";
    }
    return ver;
  }

  @NotNull
  public static String getSdkTypeStr(@Nullable Sdk sdk) {
    return JRubySdkUtil.isJRubySDK( sdk ) ? "jruby" : "ruby";
  }

  /**
   * The result is <BUNDLE_PATH>/<ruby|jruby>/<ver>. BUNDLE_PATH comes from the project's
   * .bundle/config, or else from ~/.bundle/config. Either one is resolved against the folder
   * holding the project's .bundle, or the first content root when there is no project config.
   * Example: BUNDLE_PATH: vendor/bundle with an MRI 2.0 SDK gives <root>/vendor/bundle/ruby/2.0.0
   * when that folder exists.
   */
  @Nullable
  public static VirtualFile getBundlerGemsDirFromConfig(@Nullable Module module) {
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    final VirtualFile[] contentRoots = getModuleContentRoots(module);
    if (contentRoots.length == 0) return null;

    final VirtualFile configFile = findBundlerConfigFile(module, contentRoots);
    // findBundlerConfigFile returns <root>/.bundle/config, so the grandparent of the config file
    // is the content root that holds it.
    final VirtualFile root = configFile != null ? configFile.getParent().getParent() : contentRoots[0];
    VirtualFile bundlerSourceDir = findBundlerGemsDir(sdk, configFile, root);
    if (bundlerSourceDir == null) {
      bundlerSourceDir = findBundlerGemsDir(sdk, getUserHomeBundleConfig(), root);
    }

    return bundlerSourceDir;
  }

  @Nullable
  private static VirtualFile findBundlerGemsDir(@Nullable Sdk sdk, @Nullable final VirtualFile bundleConfigFile, VirtualFile root) {
    final VirtualFile bundlePath = getBundlePath(bundleConfigFile, root);
    return bundlePath != null ? findGemFolderForSdk(sdk, bundlePath.getPath()) : null;
  }

  /**
   * Reads only the first BUNDLE_PATH line and unquotes it. It tries, in order: the path relative
   * to root; for a value starting with "~", the value with its first "~" replaced by the user home
   * (so "~/gems" becomes <home>/gems); and last the value as an absolute path. A config that
   * cannot be read gives null.
   */
  @Nullable
  public static VirtualFile getBundlePath(@Nullable final VirtualFile bundleConfigFile, @NotNull VirtualFile root) {
    if (bundleConfigFile == null) return null;

    VirtualFile bundlerSourceDir;
    try {
      final String bundleConfig = VfsUtilCore.loadText(bundleConfigFile);
      final Matcher m = BUNDLE_PATH_PATTERN.matcher(bundleConfig);
      if (!m.find()) return null;
      final String relPath = StringUtil.unquoteString(m.group(1));
      bundlerSourceDir = root.findFileByRelativePath(relPath);
      if (bundlerSourceDir == null && relPath.startsWith("~")) {
        bundlerSourceDir = VirtualFileManager.getInstance().findFileByUrl(
          VfsUtilCore.pathToUrl(relPath.replaceFirst("~", SystemProperties.getUserHome())));
      }

      return bundlerSourceDir != null
             ? bundlerSourceDir
             : VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(relPath));
    }
    catch (IOException e) {
      return null;
    }

  }

  /**
   * With useDependency only bundler versions matching ">= 0.9" are searched, first among the
   * module's gems and then the SDK's; the module is passed on even when null. Without it, any gem
   * named bundler is taken, and the module search is skipped for a null module.
   */
  @Nullable
  public static GemInfo getBundlerGem(@Nullable Sdk sdk, @Nullable Module module, boolean useDependency) {
    GemInfo bundlerGem;
    if (useDependency) {
      final GemDependency gemDependency = GemDependency.create(BUNDLER, ">= 0.9");
      assert gemDependency != null;
      bundlerGem = GemSearchUtil.findGem(module, gemDependency);
      bundlerGem = bundlerGem != null ? bundlerGem : GemSearchUtil.findGem(sdk, gemDependency);
    }
    else {
      bundlerGem = module != null ? GemSearchUtil.findGem(module, BUNDLER) : null;
      bundlerGem = bundlerGem != null ? bundlerGem : GemSearchUtil.findGem(sdk, BUNDLER);
    }
    return bundlerGem;
  }

  /**
   * Removes every "-rbundler/setup" from RUBYOPT and drops the variable when nothing is left; for
   * example "-rdebug_preloader.rb -rbundler/setup" becomes "-rdebug_preloader.rb " with its
   * trailing space. Then the executable becomes the rbenv "bundle" shim, or the bundler gem's
   * bundle script, and "exec" becomes the first parameter. This drops the previous executable,
   * which applyBundleExecSettings puts back. If neither script is found, the executable and
   * parameters are left unchanged.
   */
  public static void patchBundleExecCommandLine(@Nullable Sdk sdk, @Nullable Module module, @NotNull GeneralCommandLine cmdLine) {
    String rubyopt = cmdLine.getEnvironment().get("RUBYOPT");
    if (rubyopt != null) {
      String trimmed = rubyopt.replace(RBUNDLER_SETUP, "");
      if (trimmed.isEmpty()) {
        cmdLine.getEnvironment().remove("RUBYOPT");
      }
      else {
        cmdLine.withEnvironment("RUBYOPT", trimmed);
      }
    }
    String bundleExecBinPath = RbenvGemsetManager.getInstance().getShimsCommandPath("bundle");
    if (bundleExecBinPath == null) {
      bundleExecBinPath = GemUtil.getGemExecutableRubyScriptPath(module, sdk, BUNDLER, "bundle");
    }
    if (bundleExecBinPath != null) {
      cmdLine.withExePath(bundleExecBinPath);
      cmdLine.getParametersList().addAt(0, "exec");
    }
  }

  /**
   * Callers must make sure a bundler gem (>= 0.9) with a lib folder and a Gemfile exist; the
   * assertions below check this. skipGemMode limits the bundler search to the SDK's gems. Paths
   * given to the process go through the runner's path mappings, except the PATH entry. RUBYOPT
   * ends up as [-rdebug_preloader.rb ]-rbundler/setup[ -r<teamcity patch>][ <original>]; for
   * example an original "-w" with no debug and no TeamCity loader gives "-rbundler/setup -w".
   */
  public static void patchCommandLine(@Nullable Sdk sdk, @Nullable Module module,
                                      @NotNull GeneralCommandLine cmdLine, @NotNull String runnerId, boolean setTeamcityLoader, boolean skipGemMode) {
    final Map<String, String> env = cmdLine.getEnvironment();

    final GemInfo gemInfo = getBundlerGem(sdk, skipGemMode ? null : module, true);
    final VirtualFile libDir = gemInfo != null ? findBundlerLibFolder(sdk, gemInfo) : null;
    final VirtualFile bundlerGemDir = gemInfo != null ? gemInfo.getFile() : null;
    assert bundlerGemDir != null && libDir != null && libDir.isValid();

    final RFile gemFile = getGemFile(module);
    assert gemFile != null;

    Runner runner = resolveRunner(sdk, module, cmdLine);

    RubySdkSystemAccessor systemAccessor;
    if (sdk != null) {
      systemAccessor = RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor();
    }
    else {
      systemAccessor = LocalRubySdkSystemAccessor.getInstance();
    }

    // convertToRemote on these settings maps local paths to the form the runner's interpreter
    // uses.
    final PathMappingSettings mappingSettings = runner.addDefaultMappings(null);

    env.put("BUNDLE_BIN_PATH", mappingSettings.convertToRemote(bundlerGemDir.getPath() + "/bin"));
    // Falls back to ~/.bundler or ~/.bundle /<ruby|jruby>/<ver> when no config names a
    // BUNDLE_PATH; the found folder's bin goes first on PATH, written with system-dependent
    // separators.
    VirtualFile bundleGemsDir = getBundlerGemsDirFromConfig(module);
    if (bundleGemsDir == null) {
      bundleGemsDir = getDefaultBundleDir(sdk);
    }

    if (bundleGemsDir != null) {
      final String bundlePath = FileUtil.toSystemDependentName(bundleGemsDir.getPath()) + File.separator + "bin";
      final String pathEnvVariable = OSUtil.getPathEnvVariableName();
      env.put(pathEnvVariable, OSUtil.prependToPathEnvVariable(env.get(pathEnvVariable), bundlePath));
    }

    VirtualFile file = gemFile.getVirtualFile();
    // A BUNDLE_GEMFILE already in the environment is kept, so a value set by the caller or the
    // user wins over the module's Gemfile.
    if (file != null && env.get("BUNDLE_GEMFILE") == null) {
      env.put("BUNDLE_GEMFILE", mappingSettings.convertToRemote(file.getPath()));
    }
    // rubylib is kept so the debug branch can prepend to it; RUBYLIB then reads debug gems folder,
    // bundler lib folder, then the original value.
    String rubylib = OSUtil.prependToRUBYLIBEnvVariable(systemAccessor, env.get("RUBYLIB"), mappingSettings.convertToRemote(libDir.getPath()));
    env.put("RUBYLIB", rubylib);
    
    String rubyoptBase = "";
    // The preloader is only considered in debug mode, for non-RubyMotion modules that have an SDK;
    // if choosing the debug helper fails, the error is logged and the command keeps going without
    // the preloader.
    if (RubyAbstractCommandLineState.isInRubyDebugMode(runnerId) &&
        !RubyMotionUtil.getInstance().isRubyMotionModule(module) && sdk != null) {
      try {
        // Some debug gems need the debug preloader on the load path.
        boolean preloader = RubyAbstractCommandLineState.selectDebugGemHelper(sdk, module).needsDebugPreLoader();
        if (preloader) {
          String debugToolGemPath = RubyUtil.getScriptFullPath("rb/gems");
          assert debugToolGemPath != null;
          env.put("RUBYLIB", OSUtil.prependToRUBYLIBEnvVariable(systemAccessor, rubylib, mappingSettings.convertToRemote(debugToolGemPath)));
          rubyoptBase += "-rdebug_preloader.rb ";
        }
      } catch (ExecutionException e) {
        LOG.error(e);
      }
    }

    // bundler/setup is placed ahead of the TeamCity patch and any original options, so it is
    // required before them.
    String rubyopt = rubyoptBase + RBUNDLER_SETUP;
    if (setTeamcityLoader) {
      rubyopt += " -r" + TEAMCITY_LOADPATH_PATCH_PATH;
    }

    final String originalRubyOpt = env.get("RUBYOPT");
    if (!StringUtil.isEmpty(originalRubyOpt)) {
      rubyopt += " " + originalRubyOpt;
    }
    env.put("RUBYOPT", rubyopt);
  }

  /**
   * The folder the bundler gem's code is loaded from: its lib folder; for Ruby's own bundler (a default gem, whose
   * gem folder holds only its executables) the folder of the SDK interpreter's load path that holds bundler.rb.
   */
  @Nullable
  private static VirtualFile findBundlerLibFolder(@Nullable final Sdk sdk, @NotNull final GemInfo bundlerGem) {
    final VirtualFile libFolder = bundlerGem.getLibFolder();
    // With no SDK there is no load path to search, so the gem's own lib folder is returned as is,
    // even when null.
    if (libFolder != null || sdk == null) return libFolder;
    for (String url : RubySdkType.buildSdkLoadpath(true, RubySdkUtil.getRubySdkAdditionalData(sdk), sdk)) {
      final VirtualFile folder = VirtualFileManager.getInstance().findFileByUrl(url);
      if (folder != null && folder.findChild(BUNDLER + ".rb") != null) return folder;
    }
    return null;
  }

  /**
   * A RubyCommandLine carries its own runner, which wins. Otherwise the SDK's additional data
   * gives the runner for the module, and without an SDK the local runner is used.
   */
  @NotNull
  private static Runner resolveRunner(Sdk sdk, Module module, GeneralCommandLine cmdLine) {
    Runner runner;
    if (cmdLine instanceof RubyCommandLine) {
      return ((RubyCommandLine)cmdLine).getRunner();
    }

    if (sdk != null) {
      RubySdkAdditionalData data = RubySdkUtil.getRubySdkAdditionalData(sdk);
      runner = data.getRunner(module);
    }
    else {
      runner = LocalRunner.getRunner(module);
    }
    return runner;
  }

  /**
   * The project's .bundle/config is read first; ~/.bundle/config is read only when the project
   * gives an empty list. For example BUNDLE_WITHOUT: development:test gives [development, test].
   */
  @NotNull
  public static List<String> getIgnoredGroupsFromConfig(Module module) {
    VirtualFile configFile = getConfigFile(module);
    List<String> result = readWithoutGroups(configFile);
    if (result.isEmpty()) {
      result = readWithoutGroups(getUserHomeBundleConfig());
    }
    return result;
  }

  public static VirtualFile getConfigFile(@Nullable Module module) {
    return findBundlerConfigFile(module, getModuleContentRoots(module));
  }

  /**
   * Only the first BUNDLE_WITHOUT line is used, unquoted before splitting. The list from
   * Arrays.asList has a fixed size. An empty value splits into a one-element list holding "",
   * which is not empty, so no fallback follows. A missing file or a read failure gives an empty
   * list.
   */
  private static List<String> readWithoutGroups(@Nullable final VirtualFile configFile) {
    if (configFile == null) return Collections.emptyList();

    try {
      final String bundleConfig = VfsUtilCore.loadText(configFile);
      final Matcher m = BUNDLE_WITHOUT_PATTERN.matcher(bundleConfig);
      if (m.find()) {
        final String[] groups = StringUtil.unquoteString(m.group(1)).split(":");
        return Arrays.asList(groups);
      }
    }
    catch (IOException ignore) {
    }
    return Collections.emptyList();
  }

  /**
   * Builds the local URL of the RVM main gem root plus "/bundler/gems"; null when RVM reports no
   * gem root for the SDK.
   */
  @Nullable
  public static String addRVMBundleUrl(@NotNull Sdk sdk) {
    final String gemRoot = RVMSupportUtil.determineMainGemRootPath(sdk);
    if (gemRoot == null) return null;

    return VirtualFileUtil.constructLocalUrl(gemRoot) + BUNDLER_GEMS_PATH_SUFFIX;
  }

  /**
   * Any URL ending in "/bundler/gems" matches, including the paths that addBundlerPaths adds.
   */
  public static boolean isFakeRVMBundlerGemRootUrl(@NotNull final String gemRootUrl) {
    return gemRootUrl.endsWith(BUNDLER_GEMS_PATH_SUFFIX);
  }

  /**
   * Tries ~/.bundler/<type>/<ver>, then ~/.bundle/<type>/<ver>; for a JRuby 1.9 SDK the first is
   * ~/.bundler/jruby/1.9.
   */
  @Nullable
  public static VirtualFile getDefaultBundleDir(@Nullable Sdk sdk) {
    final String userHome = SystemProperties.getUserHome() + PATH_SEPARATOR;
    VirtualFile bundleDir = findGemFolderForSdk(sdk, userHome + BUNDLER_DIR_NAME);
    if (bundleDir == null) {
      bundleDir = findGemFolderForSdk(sdk, userHome + BUNDLE_DIR_NAME);
    }
    
    return bundleDir;
  }

  /**
   * Joins folder, SDK type and version folder with "/", turns the path into a URL and returns it
   * only if the VFS finds it.
   */
  @Nullable
  private static VirtualFile findGemFolderForSdk(@Nullable Sdk sdk, @NotNull String gemFolder) {
    StringBuilder pathBuilder = new StringBuilder(gemFolder);
    pathBuilder.append(PATH_SEPARATOR).append(getSdkTypeStr(sdk));
    pathBuilder.append(PATH_SEPARATOR).append(getGemSdkVersion(sdk));
    return VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(pathBuilder.toString()));
  }

  /**
   * False for a null gem or one named bundler08; otherwise compares versions with
   * VersionComparatorUtil, so "1.3.5" gives true and "0.8.1" gives false.
   */
  public static boolean isNewBundler(GemInfo bundlerGemInfo) {
    if (bundlerGemInfo != null && !"bundler08".equals(bundlerGemInfo.getName())) {
      return VersionComparatorUtil.compare(bundlerGemInfo.getVersion(), "0.9") >= 0;
    }
    return false;
  }

  /**
   * All three are needed: a valid bundler gem among the module's gems, a Gemfile found by
   * getGemFile (which obeys the inspection settings) and a Gemfile.lock.
   */
  public static boolean isBundlerRuntimeEmulationEnabled(@NotNull Module module) {
    GemInfo bundlerGem = GemSearchUtil.findGem(module, BUNDLER);
    if (bundlerGem == null || !bundlerGem.isValid()) return false;

    if (getGemFile(module) == null) return false;

    if (getBundlerLockFile(module) == null) return false;

    return true;
  }

  /**
   * Only turns bundle exec settings on when emulation applies; in all other cases the
   * configuration's settings are left as they were.
   */
  public static void enableBundleEmulationIfNeeded(@Nullable final Module module, @NotNull AbstractRubyRunConfiguration<? extends AbstractRubyRunConfiguration> conf) {
    if (module != null && isBundlerRuntimeEmulationEnabled(module)) {
      final BundleExecSettings bundleExecSettings = BundleExecSettings.createSettings(true);
      BundleExecSettings.putTo(conf, bundleExecSettings);
    }
  }

  @Nullable
  private static VirtualFile getGemFileFromSettings(@NotNull RMInspectionToolLaunchSettings inspectionToolSettings) {
    final String path = inspectionToolSettings.getGemFilePath();
    return LocalFileSystem.getInstance().findFileByPath(path);
  }

  /**
   * The emulation check runs each time preprocess is called, not when the preprocessor is created,
   * so the module's state at launch time decides.
   */
  public static CmdlinePreprocessor createBundlerPreprocessor(@NotNull final Module module, @Nullable final Sdk sdk) {
    return new CmdlinePreprocessor() {
      @Override
      public void preprocess(@NotNull GeneralCommandLine cmdline) {
        if (!isBundlerRuntimeEmulationEnabled(module)) return;

        patchCommandLine(sdk, module, cmdline, "RubyRunner", false, false);
      }
    };
  }

  /**
   * patchCommandLine must run first: patchBundleExecCommandLine then takes back the
   * -rbundler/setup it added to RUBYOPT, while the other variables it set stay.
   */
  public static CmdlinePreprocessor createBundlerExecPreprocessor(@NotNull final Module module, @Nullable final Sdk sdk) {
    return new CmdlinePreprocessor() {
      @Override
      public void preprocess(@NotNull GeneralCommandLine cmdline) {
        if (!isBundlerRuntimeEmulationEnabled(module)) return;

        patchCommandLine(sdk, module, cmdline, "RubyRunner", false, false);
        patchBundleExecCommandLine(sdk, module, cmdline);
      }
    };
  }

  /**
   * With bundle exec on in the configuration's settings, its command line is run through "bundle exec" for its
   * module (see createBundlerExecPreprocessor), which starts the interpreter: bundle exec INTERPRETER ARGUMENTS.
   */
  public static void applyBundleExecSettings(@NotNull final AbstractRubyRunConfiguration configuration,
                                             @NotNull final GeneralCommandLine commandLine) {
    final Module module = configuration.getModule();
    if (module == null || !BundleExecSettings.getFrom(configuration).isBundleExecEnabled) return;
    // The interpreter is read before preprocessing because the bundle exec patch replaces the
    // executable; index 1 puts it right after "exec". When the executable is unchanged (emulation
    // off or no bundle script), nothing is inserted.
    final String interpreter = commandLine.getExePath();
    createBundlerExecPreprocessor(module, configuration.getSdk()).preprocess(commandLine);
    if (!interpreter.equals(commandLine.getExePath())) {
      commandLine.getParametersList().addAt(1, interpreter);
    }
  }

  /**
   * A detector must exist for the file, or the assertion fails; gem names are compared exactly,
   * including case, against every detected dependency.
   */
  public static boolean isGemMentioned(@NotNull RFile environmentConfigFile, @NotNull Sdk sdk, @NotNull String gemName) {
    GemDetector<RFile> detector = GemRequirementsChangeWatcher.getDetector(environmentConfigFile);
    assert detector != null;
    for (GemDependency dep : detector.detect(sdk, environmentConfigFile)) {
      if (dep.getName().equals(gemName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each group call with a do-block in the module's Gemfile yields its group name with the names
   * of the gem calls inside the block. For example a group block holding gem "rspec" and gem
   * "capybara" gives that group with [rspec, capybara]. The search inside the block is recursive,
   * so gem calls nested deeper, including in an inner group, also count. A gem name comes from a
   * string literal's content or else from the element's name.
   */
  @NotNull
  public static Set<GemEnvironment> getGemEnvironments(Module module) {

    final Set<GemEnvironment> set = new HashSet<GemEnvironment>();
    Collection<RCall> rCalls = PsiTreeUtil.findChildrenOfType(BundlerUtil.getGemFile(module), RCall.class);
    if (!rCalls.isEmpty()) {
      for (RCall rCall : rCalls) {
        if (GROUP_CALL_NAME.equals(rCall.getCommand())) {
          final List<RPsiElement> arguments = rCall.getArguments();
          final RPsiElement groupElement = arguments.get(0);

          if (groupElement != null) {
            final String envName = groupElement.getName();
            final List<String> gemNames = new ArrayList<String>();

            if (envName != null) {
              final PsiElement parentDoBlockCall = rCall.getParent();

              // Only the block form collects gems; a group call with no do-block as its parent
              // still adds its name, with an empty gem list.
              if (parentDoBlockCall instanceof RDoBlockCall) {
                final RDoBlockCall rDoBlockCall = (RDoBlockCall)parentDoBlockCall;

                final Collection<RCall> gemCalls = PsiTreeUtil.findChildrenOfType(rDoBlockCall.getLoopBody(), RCall.class);

                for (RCall gemCall : gemCalls) {
                  if (GemCallTypeProvider.GEM_CALL.equals(gemCall.getCallType())) {
                    final RPsiElement gemNameElement = gemCall.getArguments().get(0);

                    String gemNameStr;
                    if (gemNameElement instanceof RStringLiteral) {
                      gemNameStr = ((RStringLiteral)gemNameElement).getContent();
                    }
                    else {
                      gemNameStr = gemNameElement.getName();
                    }
                    if (gemNameStr != null)  {
                      gemNames.add(gemNameStr);
                    }
                  }
                }
              }
            }

            // Groups whose first argument has no name are still added, with an empty gem list.
            set.add(new GemEnvironment(envName, gemNames));
          }
        }
      }
    }
    return set;
  }

  /**
   * The name must be exactly "config", in this case, and the parent must be a .bundle or .bundler
   * folder anywhere, not only inside a content root.
   */
  public static boolean isBundlerConfig(@Nullable final VirtualFile file) {
    if (file == null) return false;
    if (file.isDirectory()) return false;

    final String name = file.getName();
    if (!CONFIG_FILE_NAME.equals(name)) return false;
    final VirtualFile parent = file.getParent();

    return isBundlerDir(parent);
  }

  public static boolean isBundlerDir(@Nullable final VirtualFile dir) {
    if (dir == null) return false;
    if (!dir.isDirectory()) return false;

    final String name = dir.getName();
    return BUNDLE_DIR_NAME.equals(name) || BUNDLER_DIR_NAME.equals(name);
  }

  /**
   * Runs "bundle install" with the module's SDK in the Gemfile's folder, shown in a run console.
   */
  public static void run(@NotNull final Module module) {
    run(module, null);
  }

  /**
   * Runs "bundle install" as run(module) does; onEnd runs when its process has ended.
   */
  public static void run(@NotNull final Module module, @Nullable final Runnable onEnd) {
    // Stops without doing anything when the module has no Ruby SDK or no Gemfile. The executable
    // is <sdk bin>/bundle when that file exists, else the bundler gem's bundle script, else a bare
    // "bundle" for the system to find. The run configuration executes it with the argument
    // install, in the Gemfile's folder.
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    final VirtualFile gemfile = getBundlerFile(module);
    if (sdk == null || gemfile == null) return;
    final String binPath = RubySdkType.getBinPath(sdk);
    final String gemScript = GemUtil.getGemExecutableRubyScriptPath(module, sdk, BUNDLER, "bundle");
    final String bundle = binPath != null && new File(binPath, "bundle").isFile() ? binPath + "/bundle"
                          : gemScript != null ? gemScript : "bundle";
    try {
      final RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
        .createConfigurationSettings(module, "bundle install", bundle, new String[]{"install"}, Collections.<String, String>emptyMap());
      final RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
      configuration.setModule(module);
      configuration.setWorkingDirectory(gemfile.getParent().getPath());
      final RubyRunner runner = new RubyRunner();
      final RunContentDescriptor descriptor =
        runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, module.getProject()));
      // onEnd is only called when a descriptor with a process handler comes back; if none does, or
      // execution throws, it is never called.
      if (onEnd != null && descriptor != null && descriptor.getProcessHandler() != null) {
        // waitFor blocks until the process ends, so it runs on a pooled thread rather than the
        // caller's.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
          @Override
          public void run() {
            descriptor.getProcessHandler().waitFor();
            onEnd.run();
          }
        });
      }
    }
    catch (ExecutionException e) {
      // A failed start is logged as a warning and not rethrown, so callers get no sign of it.
      LOG.warn("bundle install failed: " + e.getMessage());
    }
  }
}
