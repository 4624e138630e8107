package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * Interpreters that rbenv installed (under RBENV_ROOT, by default ~/.rbenv, in versions/) and their gemsets (the
 * rbenv-gemset plug-in): an SDK of a gemset is an rbenv interpreter whose data names the gemset.
 */
public class RbenvGemsetManager {
  @NonNls private static final String RBENV_ROOT_VARIABLE = "RBENV_ROOT";
  @NonNls private static final String VERSIONS_FOLDER = "versions";
  @NonNls private static final String SHIMS_FOLDER = "shims";

  public static RbenvGemsetManager getInstance() {
    return ServiceManager.getService(RbenvGemsetManager.class);
  }

  /**
   * rbenv's folder: RBENV_ROOT, else ~/.rbenv.
   */
  @NotNull
  protected File getRbenvRoot() {
    final String root = System.getenv(RBENV_ROOT_VARIABLE);
    return StringUtil.isEmpty(root) ? new File(System.getProperty("user.home"), ".rbenv") : new File(root);
  }

  /**
   * The path of rbenv's shim of the command, which runs it with the interpreter rbenv chooses; null when rbenv has
   * no such shim.
   */
  @Nullable
  public String getShimsCommandPath(@NotNull final String command) {
    final File shim = new File(new File(getRbenvRoot(), SHIMS_FOLDER), command);
    return shim.isFile() ? shim.getPath() : null;
  }

  /**
   * Whether the SDK's interpreter is one rbenv installed.
   */
  public boolean isRbenvSdk(@Nullable final Sdk sdk) {
    final String home = sdk != null ? sdk.getHomePath() : null;
    if (home == null) return false;
    final String versions = FileUtil.toSystemIndependentName(new File(getRbenvRoot(), VERSIONS_FOLDER).getPath()) + "/";
    return FileUtil.toSystemIndependentName(home).startsWith(versions);
  }

  /**
   * The gemset of an SDK of an rbenv gemset; null for any other SDK.
   */
  @Nullable
  public String getRbenvGemset(@Nullable final Sdk sdk) {
    if (!isRbenvSdk(sdk) || !(sdk.getSdkAdditionalData() instanceof RubySdkAdditionalData)) return null;
    return ((RubySdkAdditionalData)sdk.getSdkAdditionalData()).getRVMGemsetName();
  }

  public boolean isGemsetSdk(@Nullable final Sdk sdk) {
    return getRbenvGemset(sdk) != null;
  }

  @NonNls private static final String GEMSETS_FOLDER = "gemsets";
  @NonNls private static final String GEMSETS_FILE = ".rbenv-gemsets";
  @NonNls private static final String GLOBAL_GEMSET = "global";
  @NonNls private static final String NO_GLOBAL = "-global";

  /**
   * The Ruby SDKs set up in the program, rbenv's or not.
   */
  @NotNull
  public List<Sdk> getRubySdks() {
    final List<Sdk> result = new ArrayList<Sdk>();
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      if (RubySdkUtil.isRubySDK(sdk)) result.add(sdk);
    }
    return result;
  }

  /**
   * The folder of the gemset of an rbenv gemset SDK: the gemsets folder of its interpreter's version
   * (versions/VERSION/gemsets/GEMSET, the interpreter being versions/VERSION/bin/ruby).
   */
  @Nullable
  public File getGemsetFolder(@Nullable final Sdk sdk) {
    final String gemset = getRbenvGemset(sdk);
    if (gemset == null) return null;
    final File bin = new File(sdk.getHomePath()).getParentFile();
    final File version = bin != null ? bin.getParentFile() : null;
    return version != null ? new File(new File(version, GEMSETS_FOLDER), gemset) : null;
  }

  /**
   * The gemsets the module's .rbenv-gemsets file (in its first content root) names, in order; "-global" among
   * them turns the global gemset off.
   */
  @NotNull
  public List<String> getRbenvConfiguredGemsets(@NotNull final Module module) {
    final List<String> result = new ArrayList<String>();
    final File file = getGemsetsFile(module);
    if (file == null || !file.isFile()) return result;
    try {
      for (String name : FileUtil.loadFile(file).split("\\s+")) {
        if (!name.isEmpty()) result.add(name);
      }
    }
    catch (IOException ignored) {
      // an unreadable file names no gemsets
    }
    return result;
  }

  public boolean hasGlobalDisabled(@NotNull final Module module) {
    return getRbenvConfiguredGemsets(module).contains(NO_GLOBAL);
  }

  public boolean isGlobalGemsetSdk(@Nullable final Sdk sdk) {
    return GLOBAL_GEMSET.equals(getRbenvGemset(sdk));
  }

  /**
   * An rbenv SDK of no gemset: the interpreter itself.
   */
  public boolean isRootRbenvSdk(@Nullable final Sdk sdk) {
    return isRbenvSdk(sdk) && getRbenvGemset(sdk) == null;
  }

  /**
   * The SDK of the rbenv interpreter the SDK uses: itself when it is one, else the root SDK on the same
   * interpreter; null for an SDK that is not rbenv's or whose interpreter has no SDK of its own.
   */
  @Nullable
  public Sdk findRootRbenvSdk(@Nullable final Sdk sdk) {
    if (!isRbenvSdk(sdk)) return null;
    if (isRootRbenvSdk(sdk)) return sdk;
    for (Sdk candidate : getRubySdks()) {
      if (isRootRbenvSdk(candidate) && Comparing.equal(candidate.getHomePath(), sdk.getHomePath())) return candidate;
    }
    return null;
  }

  /**
   * The one root rbenv SDK of all the SDKs; null when there are none, or some SDK has another root or none.
   */
  @Nullable
  public Sdk findRootRbenvSdk(@NotNull final Sdk[] sdks) {
    Sdk root = null;
    for (Sdk sdk : sdks) {
      final Sdk sdkRoot = findRootRbenvSdk(sdk);
      if (sdkRoot == null || root != null && root != sdkRoot) return null;
      root = sdkRoot;
    }
    return root;
  }

  /**
   * The SDKs of the gemsets on the same rbenv interpreter as the SDK.
   */
  @NotNull
  public List<Sdk> getGemsetsSdk(@Nullable final Sdk sdk) {
    final List<Sdk> result = new ArrayList<Sdk>();
    if (!isRbenvSdk(sdk)) return result;
    for (Sdk candidate : getRubySdks()) {
      if (isGemsetSdk(candidate) && Comparing.equal(candidate.getHomePath(), sdk.getHomePath())) result.add(candidate);
    }
    return result;
  }

  /**
   * The SDKs of the root's gemsets that the names turn on: those named, and the global gemset unless "-global"
   * is among the names.
   */
  @NotNull
  public List<Sdk> getConfiguredGemsetSdks(@NotNull final Sdk rootSdk, @NotNull final Collection<String> gemsets) {
    final List<Sdk> result = new ArrayList<Sdk>();
    for (Sdk sdk : getGemsetsSdk(rootSdk)) {
      if (gemsets.contains(getRbenvGemset(sdk)) || isGlobalGemsetSdk(sdk) && !gemsets.contains(NO_GLOBAL)) result.add(sdk);
    }
    return result;
  }

  /**
   * The gemset a gem is installed in (its folder lies in gemsets/GEMSET/gems); null for a gem outside gemsets.
   */
  @Nullable
  public String fetchGemGemset(@NotNull final GemInfo gem) {
    final VirtualFile folder = gem.getFile();
    if (folder == null) return null;
    final Matcher matcher = GEM_IN_GEMSET.matcher(folder.getPath());
    return matcher.find() ? matcher.group(1) : null;
  }

  private static final Pattern GEM_IN_GEMSET = Pattern.compile("/" + GEMSETS_FOLDER + "/([^/]+)/gems/");

  /**
   * Writes the gemsets of the SDKs to the module's .rbenv-gemsets file: each one's name, the global gemset
   * implied; "-global" when the interpreter has a global gemset that is not among them.
   */
  public void applyGemsetsToConfig(@NotNull final Module module, @NotNull final List<Sdk> gemsetSdks) {
    final File file = getGemsetsFile(module);
    if (file == null) return;
    final List<String> names = new ArrayList<String>();
    boolean global = false;
    for (Sdk sdk : gemsetSdks) {
      if (isGlobalGemsetSdk(sdk)) global = true;
      else if (getRbenvGemset(sdk) != null) names.add(getRbenvGemset(sdk));
    }
    if (!global && !gemsetSdks.isEmpty()) {
      for (Sdk sdk : getGemsetsSdk(gemsetSdks.get(0))) {
        if (isGlobalGemsetSdk(sdk)) {
          names.add(NO_GLOBAL);
          break;
        }
      }
    }
    try {
      FileUtil.writeToFile(file, StringUtil.join(names, "\n") + "\n");
    }
    catch (IOException e) {
      LOG.warn("Cannot write " + file, e);
    }
  }

  private static final Logger LOG = Logger.getInstance(RbenvGemsetManager.class.getName());

  @Nullable
  private static File getGemsetsFile(@NotNull final Module module) {
    final VirtualFile root = RModuleUtil.getInstance().getFirstContentRoot(module);
    return root != null ? new File(root.getPath(), GEMSETS_FILE) : null;
  }
}
