package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

/**
 * Knows the gems installed for each Ruby SDK. They are asked of the SDK's interpreter (its RubyGems
 * specifications) the first time and kept until refresh.
 */
public class GemManager {
  private static final Logger LOG = Logger.getInstance(GemManager.class.getName());

  /**
   * Prints a line per installed gem: name, version, folder and runtime dependencies
   * (name=requirement;requirement,name=...), separated by tabs.
   */
  @NonNls private static final String LIST_GEMS_SCRIPT =
    "Gem::Specification.each { |s| puts [s.name, s.version.to_s, s.full_gem_path, " +
    "s.runtime_dependencies.map { |d| d.name + '=' + d.requirement.requirements.map { |op, v| op + ' ' + v.to_s }.join(';') }.join(',')].join(\"\\t\") }";

  private final Map<String, List<GemInfo>> myGemsBySdkHome = new ConcurrentHashMap<String, List<GemInfo>>();

  public static GemManager getInstance() {
    return ServiceManager.getService(GemManager.class);
  }

  /**
   * The gems of the module's Ruby SDK; none for a module without one.
   */
  @NotNull
  public static Collection<GemInfo> getAllGems(@Nullable final Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    return sdk != null ? getInstance().getAllGems(sdk) : Collections.<GemInfo>emptyList();
  }

  /**
   * The newest version of the named gem among the module's gems.
   */
  @Nullable
  public static GemInfo findGem(@Nullable final Module module, @NotNull final String name) {
    GemInfo newest = null;
    for (GemInfo gem : getAllGems(module)) {
      if (gem.getName().equals(name) && (newest == null || VersionComparatorUtil.compare(gem.getVersion(), newest.getVersion()) > 0)) {
        newest = gem;
      }
    }
    return newest;
  }

  /**
   * A gem for each requirement on a gem from a path (a folder named by the Gemfile), found in that folder.
   */
  @NotNull
  public static Collection<GemInfo> buildGemsFromPathRequirements(@NotNull final Collection<GemDependency> requirements) {
    final List<GemInfo> gems = new ArrayList<GemInfo>();
    for (GemDependency requirement : requirements) {
      if (!requirement.isFromPath() || requirement.getUrl() == null) continue;
      final VirtualFile folder = LocalFileSystem.getInstance().findFileByPath(requirement.getUrl());
      final String version = requirement.isExact() ? requirement.getBounds().get(0).second : "0";
      gems.add(new GemInfo(requirement.getName(), version, folder, requirement.getUrl(), false, null, true));
    }
    return gems;
  }

  /**
   * The gems installed for the SDK, asked of its interpreter once.
   */
  @NotNull
  public Collection<GemInfo> getAllGems(@NotNull final Sdk sdk) {
    final String home = sdk.getHomePath();
    if (home == null) return Collections.emptyList();
    List<GemInfo> gems = myGemsBySdkHome.get(home);
    if (gems == null) {
      gems = Collections.unmodifiableList(listGems(home));
      myGemsBySdkHome.put(home, gems);
    }
    return gems;
  }

  /**
   * Whether the SDK is one whose gems are managed here: a Ruby SDK whose interpreter is there.
   */
  public boolean isRegistered(@NotNull final Sdk sdk) {
    return RubySdkUtil.isSDKValid(sdk);
  }

  /**
   * URLs of the folders holding the SDK's installed gems: those its data keeps, else those its interpreter names.
   */
  @NotNull
  public Collection<String> getGemRootUrlsForSDK(@NotNull final Sdk sdk) {
    final SdkAdditionalData data = sdk.getSdkAdditionalData();
    if (data instanceof RubySdkAdditionalData && !((RubySdkAdditionalData)data).getGemsRootUrls().isEmpty()) {
      return ((RubySdkAdditionalData)data).getGemsRootUrls();
    }
    return sdk.getHomePath() != null ? RubySdkType.findGemsRoots(sdk.getHomePath()) : Collections.<String>emptyList();
  }

  /**
   * Forgets the SDK's gems, so that they are asked for again.
   */
  public void refresh(@NotNull final Sdk sdk) {
    if (sdk.getHomePath() != null) {
      myGemsBySdkHome.remove(sdk.getHomePath());
    }
  }

  @NotNull
  private static List<GemInfo> listGems(@NotNull final String interpreter) {
    final List<GemInfo> gems = new ArrayList<GemInfo>();
    try {
      final String output = RubySdkType.runForOutput(new ProcessBuilder(interpreter, "-e", LIST_GEMS_SCRIPT)
        .redirectError(ProcessBuilder.Redirect.DISCARD), 60);
      if (output == null) {
        LOG.warn("Cannot list the gems of " + interpreter);
        return gems;
      }
      for (String line : StringUtil.splitByLines(output)) {
        final GemInfo gem = parseGemLine(line);
        if (gem != null) gems.add(gem);
      }
    }
    catch (IOException e) {
      LOG.warn("Cannot list the gems of " + interpreter, e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return gems;
  }

  @Nullable
  static GemInfo parseGemLine(@NotNull final String line) {
    final String[] fields = line.split("\t", -1);
    if (fields.length < 4) return null;
    final List<GemDependency> dependencies = new ArrayList<GemDependency>();
    for (String dependency : fields[3].split(",")) {
      final int eq = dependency.indexOf('=');
      if (eq <= 0) continue;
      final GemDependency parsed = GemDependency.create(dependency.substring(0, eq), dependency.substring(eq + 1).split(";"));
      if (parsed != null) dependencies.add(parsed);
    }
    final VirtualFile folder = LocalFileSystem.getInstance().findFileByIoFile(new File(fields[2]));
    // a specification whose gem folder is gone describes no gem that can be used
    if (folder == null) return null;
    return new GemInfo(fields[0], fields[1], folder, null, false, null, false, dependencies.toArray(new GemDependency[dependencies.size()]));
  }

  /**
   * After gems were installed for the module: its Ruby SDK's gems are asked for again.
   */
  public static void updateGemset(@NotNull final Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk != null) {
      getInstance().refresh(sdk);
    }
  }

  private final Map<String, Set<String>> myGemUrlsBySdkName = new ConcurrentHashMap<String, Set<String>>();
  private volatile boolean myLibrariesChanged;

  /**
   * Whether the gems of some SDK changed since the gem libraries were last brought up to date.
   */
  public boolean needsLibraryUpdate() {
    return myLibrariesChanged;
  }

  /**
   * Takes the URLs of the folders of the SDK's gems; when they differ from those known, its gems are asked for
   * again.
   */
  public void softRefreshRoots(@NotNull final Sdk sdk, @NotNull final Set<String> gemUrls) {
    final Set<String> known = myGemUrlsBySdkName.put(sdk.getName(), new HashSet<String>(gemUrls));
    if (!gemUrls.equals(known)) {
      refresh(sdk);
      myLibrariesChanged = true;
    }
  }

  /**
   * Takes the URLs of the folders of the gems of an SDK not known before; with refresh, its gems are asked for
   * again.
   */
  public void addGemsForSdk(@NotNull final Sdk sdk, @NotNull final Set<String> gemUrls, final boolean refresh) {
    myGemUrlsBySdkName.put(sdk.getName(), new HashSet<String>(gemUrls));
    if (refresh) {
      refresh(sdk);
    }
    myLibrariesChanged = true;
  }

  /**
   * The gem libraries were brought up to date with the SDKs' gems.
   */
  public void flushLibraries() {
    myLibrariesChanged = false;
  }

  /**
   * The installed versions of the named gem for the SDK.
   */
  @NotNull
  public List<GemInfo> getAllGems(@NotNull final Sdk sdk, @NotNull final String name) {
    final List<GemInfo> result = new ArrayList<GemInfo>();
    for (GemInfo gem : getAllGems(sdk)) {
      if (gem.getName().equals(name)) result.add(gem);
    }
    return result;
  }

  /**
   * The module's gems follow the SDK its root model is given: the SDK's gems are asked for again.
   */
  public static void updateGemset(@NotNull final ModifiableRootModel model, @Nullable final Sdk sdk) {
    if (sdk != null) {
      getInstance().refresh(sdk);
    }
  }

  /**
   * The gems an rbenv interpreter sees with the gemsets given: its own and those of each gemset, all as gems of
   * the interpreter's SDK.
   */
  @NotNull
  public List<GemInfo> getRbenvRootSdkGems(@NotNull final Sdk rootSdk, @NotNull final List<Sdk> gemsetSdks) {
    final List<GemInfo> result = new ArrayList<GemInfo>();
    for (GemInfo gem : getAllGems(rootSdk)) {
      result.add(copyFor(gem, rootSdk));
    }
    for (Sdk gemsetSdk : gemsetSdks) {
      for (GemInfo gem : getRbenvGemsetGems(gemsetSdk)) {
        result.add(copyFor(gem, rootSdk));
      }
    }
    return result;
  }

  /**
   * The gems installed in the gemset of an rbenv gemset SDK (read from the gemset's specifications folder); none
   * for another SDK.
   */
  @NotNull
  public List<GemInfo> getRbenvGemsetGems(@NotNull final Sdk gemsetSdk) {
    final List<GemInfo> result = new ArrayList<GemInfo>();
    final File gemset = RbenvGemsetManager.getInstance().getGemsetFolder(gemsetSdk);
    final File[] specs = gemset != null ? new File(gemset, "specifications").listFiles() : null;
    if (specs == null) return result;
    for (File spec : specs) {
      final Matcher matcher = GEMSPEC_FILE_NAME.matcher(spec.getName());
      if (!matcher.matches()) continue;
      final String fullName = spec.getName().substring(0, spec.getName().length() - ".gemspec".length());
      final VirtualFile folder = LocalFileSystem.getInstance().findFileByIoFile(new File(new File(gemset, "gems"), fullName));
      final GemInfo gem = new GemInfo(matcher.group(1), matcher.group(2), folder);
      gem.setSdk(gemsetSdk);
      result.add(gem);
    }
    return result;
  }

  /**
   * A specification file's name: the gem's name, its version (beginning with a digit) and maybe a platform.
   */
  private static final Pattern GEMSPEC_FILE_NAME = Pattern.compile("(.+?)-(\\d[^-]*)(-.+)?\\.gemspec");

  @NotNull
  private static GemInfo copyFor(@NotNull final GemInfo gem, @NotNull final Sdk sdk) {
    final GemInfo copy = new GemInfo(gem.getName(), gem.getVersion(), gem.getFile(), gem.getUrl(), gem.isGit(), gem.getRef(),
                                     gem.isFromPath(), gem.getDependencies());
    copy.setSdk(sdk);
    return copy;
  }
}
