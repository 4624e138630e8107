/*
 * Static helpers that classify Ruby SDKs and work with their paths and versions. They tell Ruby
 * SDKs from others, sort interpreters by kind from markers in the version string, and map versions
 * to language levels and stub folders. They also gather SDK and gem roots, build or reuse mock
 * SDKs, suggest interpreter paths on this machine, normalize `ruby --version` output and convert
 * paths between Windows and Cygwin forms. The `isRubyXX` checks read the level from
 * RubyLanguageLevelPusher, while extractLanguageLevelFromVersion derives it from text.
 * canChangeLanguageLevel and getSupportedLanguageLevels use the same version thresholds as
 * extractLanguageLevelFromVersion.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.CommonBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.nativerb.RubyStubBuilderService;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public final class RubySdkUtil {

  @NonNls
  private static final String MAGLEV_MARKER = "maglev";
  /**
   * Group 1 is the drive prefix with its separator and group 2 the letter, so "C:\ruby\lib" gives
   * "C:\" and "C"; the whole path must match.
   */
  @NonNls
  private static final Pattern DRIVE_PATH_PATTERN = Pattern.compile("(([a-zA-Z]):[\\\\/]).*");
  @NonNls
  private static final String RUBINIUS_MARKER = "rubinius";
  /**
   * Group 1 is the version right after "rubinius", so "rubinius 2.2.10 (x)" yields "2.2.10"; the
   * match is case-sensitive and must cover the whole string.
   */
  private static final Pattern RUBINIUS_VERSION_PATTERN = Pattern.compile("rubinius\\s*([0-9]+(\\.[0-9A-z]+)*)\\s*.*");
  @NonNls
  private static final String MACRUBY_MARKER = "macruby";
  /**
   * Matched as a substring of the lowercased version string; normalizeSdkVersionText rewrites a
   * leading "IronRuby" to "IR", which lowercases to this marker.
   */
  @NonNls
  private static final String IRONRUBY_MARKER = "ir";

  /**
   * Threshold compared with VersionComparatorUtil against the JRuby short version: at or above it
   * the level is fixed at RUBY22 and cannot be chosen.
   */
  public static final String JRUBY_9000 = "9.0.0.0.snapshot";

  private RubySdkUtil() {
  }

  public static boolean isRubySDK(@Nullable final Sdk sdk) {
    return sdk != null && isRubySdkType(sdk.getSdkType());
  }

  public static boolean isRubySdkType(@Nullable final SdkTypeId sdkType) {
    return sdkType instanceof RubySdkType;
  }

  /**
   * Valid means a Ruby SDK type whose own type accepts the home path as an SDK home.
   */
  public static boolean isSDKValid(@Nullable final Sdk sdk) {
    if (!isRubySDK(sdk)) return false;
    if (!isRubyInterpreterExist(sdk)) return false;
    return true;
  }

  public static boolean isRubyInterpreterExist(@Nullable final Sdk sdk) {
    if (sdk == null) return false;
    // The cast requires the SDK's type id to be an SdkType, or a ClassCastException is thrown.
    final SdkType sdkType = (SdkType)sdk.getSdkType();
    return sdkType.isValidSdkHome(sdk.getHomePath());
  }

  @NotNull
  public static String getGemsBinFolderPath(@NotNull final Sdk sdk) {
    return RubySdkType.getInstance().getGemsBinDirectory(sdk);
  }

  public static VirtualFile[] getSdkRoots(@NotNull final Sdk sdk) {
    return sdk.getRootProvider().getFiles(OrderRootType.CLASSES);
  }

  @NotNull
  public static RubySdkAdditionalData getRubySdkAdditionalData(@NotNull final Sdk sdk) {
    final SdkAdditionalData sdkAdditionalData = sdk.getSdkAdditionalData();

    if (sdkAdditionalData == null ||
        !(sdkAdditionalData instanceof RubySdkAdditionalData)) {
      throw new IllegalArgumentException("Unexpected type of sdk (" + sdk + ") addition data - " + sdkAdditionalData);
    }

    return (RubySdkAdditionalData)sdkAdditionalData;
  }

  /**
   * The list holds the SDK class roots first, then, per module and per gem, the gem's stubs and
   * then its lib folder; with a null project only the SDK roots come back, and a gem used by
   * several modules is added once per module.
   */
  public static VirtualFile[] getSdkRootsWithAllGems(@NotNull final Sdk sdk, @Nullable final Project project) {
    final List<VirtualFile> result = new ArrayList<VirtualFile>();
    ContainerUtil.addAll(result, RubySdkUtil.getSdkRoots(sdk));

    if (project != null) {
      final Module[] modules = ModuleManager.getInstance(project).getModules();
      for (Module module : modules) {
        for (GemInfo info : GemManager.getAllGems(module)) {
          // Stubs are never requested in unit-test mode, so tests get lib folders only.
          final VirtualFile stubs = ApplicationManager.getApplication().isUnitTestMode() ? null : RubyStubBuilderService.getInstance().getStubs(info);
          if (stubs != null) {
            result.add(stubs);
          }
          final VirtualFile libRoot = info.getLibFolder();
          if (libRoot != null) {
            result.add(libRoot);
          }
        }
      }
    }

    return VfsUtilCore.toVirtualFileArray(result);
  }

  /**
   * Reuses an SDK of the given type only when name, home path (null-aware via StringUtil.equals)
   * and class roots all match; otherwise a new SDK is built, and that one is not registered in the
   * table here.
   */
  public static Sdk findOrCreateMockSdk(SdkType sdkType, String name, String homePath, List<String> pathsToRoot) {
    for (Sdk sdk : ProjectJdkTable.getInstance().getSdksOfType(sdkType)) {
      if (sdk.getName().equals(name) && StringUtil.equals(sdk.getHomePath(), homePath)) {
        if (matchesRootPaths(sdk, pathsToRoot)) {
          return sdk;
        }
      }
    }
    return createMockSdk(sdkType, name, homePath, pathsToRoot);
  }

  private static boolean matchesRootPaths(Sdk sdk, List<String> pathsToRoot) {
    VirtualFile[] roots = sdk.getRootProvider().getFiles(OrderRootType.CLASSES);
    // A count check first, then each wanted path must be among the SDK's root paths; order does
    // not matter, so roots /a,/b match the list /b,/a.
    if (roots.length != pathsToRoot.size()) {
      return false;
    }
    Set<String> paths = new HashSet<String>();
    for (VirtualFile file : roots) {
      paths.add(file.getPath());
    }
    for (String root : pathsToRoot) {
      if (!paths.contains(root)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Missing local paths are skipped. An archive is replaced by its jar root, and its bundled
   * "META-INF/jruby.home/lib/ruby/1.8" folder is added as well if present. Every added root goes
   * in as both CLASSES and SOURCES, and the version string is set to the name.
   */
  public static Sdk createMockSdk(SdkType type, String name, String homePath, List<String> pathsToRoot) {
    final Sdk sdk = new ProjectJdkImpl(name, type);
    SdkModificator modificator = sdk.getSdkModificator();
    modificator.setHomePath(homePath);
    for (String rootPath : pathsToRoot) {
      VirtualFile jarFile = LocalFileSystem.getInstance().findFileByPath(rootPath);
      if (jarFile == null) continue;
      if (jarFile.getFileType() == FileTypes.ARCHIVE) {
        // The jar root may be null; addToSourceAndClasses then ignores it, as it does a missing
        // jruby lib folder.
        jarFile = JarFileSystem.getInstance().getJarRootForLocalFile(jarFile);
        VirtualFile jrubyLib = jarFile != null ? jarFile.findFileByRelativePath("META-INF/jruby.home/lib/ruby/1.8") : null;
        addToSourceAndClasses(modificator, jrubyLib);
      }
      addToSourceAndClasses(modificator, jarFile);
    }
    modificator.setVersionString(name);
    // The value returned here is not used; the additional data is read back from the modificator
    // on the next lines.
    if (type instanceof RubySdkType && modificator instanceof Sdk) {
      ((RubySdkType)type).getSdkAdditionalData((Sdk)modificator);
    }
    SdkAdditionalData additionalData = modificator.getSdkAdditionalData();
    // Gem roots are computed from the roots added above, so this step must follow the loop.
    if (additionalData instanceof RubySdkAdditionalData) {
      List<String> gemsRoots = RubySdkType.findGemsRoots(modificator);
      ((RubySdkAdditionalData)additionalData).setGemsRootUrls(gemsRoots);
    }
    // All changes take effect only on commit, which therefore comes last before returning.
    modificator.commitChanges();
    return sdk;
  }

  /**
   * Adds the same file as both a class and a source root; a null file is a no-op.
   */
  static void addToSourceAndClasses(@NotNull final SdkModificator sdkModificator, @Nullable final VirtualFile file) {
    if (file != null) {
      sdkModificator.addRoot(file, OrderRootType.CLASSES);
      sdkModificator.addRoot(file, OrderRootType.SOURCES);
    }
  }

  /**
   * @param sdkType - reference to sdk type
   * @return - list of detected interpreters on this system.
   */
  @NotNull
  private static List<String> findInterpreters(@NotNull final RubySdkType sdkType) {
    // Platform-specific places are searched first (macOS profile, or Windows drive root and
    // Program Files), then a search by executable name runs on every system; the list may hold
    // duplicates.
    String executableName = sdkType.getRubyExecutable();
    List<String> result = new ArrayList<String>();

    if (SystemInfo.isMac) {
      result.addAll(OSUtil.findExecutableInMacOSProfile(executableName));
    } else if (SystemInfo.isWindows) {
      result.addAll(OSUtil.findExecutableOnWindowsRootAndProgramFiles(executableName));
    }

    result.addAll(OSUtil.findExecutablesByName(executableName));

    return result;
  }

  /**
   * The set removes duplicates between detected interpreters and candidate lists, so the result
   * has no fixed order. Windows candidates are tried only on Windows and Unix ones only when
   * SystemInfo reports Unix.
   */
  public static Collection<String> suggestRubyHomePaths(final RubySdkType sdkType, final String[] windowsPaths, final String[] unixPaths) {
    final Set<String> paths = new HashSet<String>();

    paths.addAll(findInterpreters(sdkType));

    if (SystemInfo.isWindows) {
      for (String rubyPath : windowsPaths) {
        addExistingFile(rubyPath, paths);
      }
    }

    if (SystemInfo.isUnix) {
      for (String path : unixPaths) {
        addExistingFile(path, paths);
      }
    }

    return paths;
  }

  /**
   * Candidates that are missing or are directories are dropped silently.
   */
  private static void addExistingFile(final String path, final Set<String> paths) {
    final File file = new File(path);
    if (!file.exists()) return;
    if (!file.isFile()) return;
    paths.add(path);
  }

  /**
   * Rules run in order and the first hit wins. For "ver.2.1.5p273" the MRI short version is
   * "2.1.5"; that is below "2.2.0.preview1" but not below "2.1.0", so the result is RUBY21.
   * "ver.1.9.3p551" falls past every comparison to the "1.9." check and gives RUBY19.
   */
  public static LanguageLevel extractLanguageLevelFromVersion(@Nullable String version) {
    if (version == null) {
      return LanguageLevel.DEFAULT;
    }
    if (containsRubiniusMarker(version) && VersionComparatorUtil.compare(getRubiniusShortVersion(version), "2.0.0pre") >= 0) {
      return LanguageLevel.RUBY21;
    }

    if (VersionComparatorUtil.compare(JRubySdkUtil.getJRubyShortVersion(version), JRUBY_9000) >= 0) {
      return LanguageLevel.RUBY22;
    }

    if (VersionComparatorUtil.compare(getMriShortVersion(version), "2.2.0.preview1") >= 0) {
      return LanguageLevel.RUBY22;
    }

    if (VersionComparatorUtil.compare(getMriShortVersion(version), "2.1.0") >= 0) {
      return LanguageLevel.RUBY21;
    }

    // These fallbacks are plain substring tests on the whole string, so one containing both "2.0."
    // and "1.9." gives RUBY20.
    if (version.contains("2.0.")) return LanguageLevel.RUBY20;
    if (version.contains("1.9.")) return LanguageLevel.RUBY19;
    if (version.contains("1.8.")) return LanguageLevel.RUBY18;
    return LanguageLevel.DEFAULT;
  }

  @Nullable
  private static String getMriShortVersion(@NotNull final String version) {
    if (version.startsWith("ver.") && !version.contains("Java") && version.contains("p")) {
      return version.substring(4, version.indexOf('p')).trim();
    }
    return null;
  }

  /**
   * normalize string returned by "ruby --version"
   */
  static String normalizeSdkVersionText(String version) {

    // Order matters. The patchlevel is removed and adjacent parenthesized groups are merged before
    // the platform suffix is cut at '['. The date is dropped before empty "()" pairs, so
    // parentheses that held only a date disappear. Spaces are collapsed before the prefix
    // rewrites, which expect single spaces. Example: "ruby 2.1.5p273 [x86_64-linux]" is cut to
    // "ruby 2.1.5p273 ", its prefix becomes "ver." and it is trimmed to "ver.2.1.5p273".
    String result = version.replaceFirst(" patchlevel \\d+\\s*\\)", ")");
    result = result.replace(") (", ", ");


    final int bracketStart = result.indexOf('[');
    if (bracketStart != -1) {
      result = result.substring(0, bracketStart);
    }

    result = result.replaceFirst("\\d{4}-\\d{2}-\\d{2}", "");
    result = result.replaceAll("\\(\\)", "");
    result = result.replaceAll("\\s\\s+", " ");
    result = result.replaceFirst("^j?ruby ", "ver.");
    result = result.replaceFirst("^IronRuby", "IR");
    result = result.replaceFirst("\\sversion\\s+", " ver.");

    return result.trim();
  }

  public static String getRubiniusShortVersion(String sdkVersion) {
    final Matcher matcher = RUBINIUS_VERSION_PATTERN.matcher(sdkVersion);
    // When the pattern does not match, the whole input comes back, so later comparisons use the
    // full version string.
    return matcher.matches() ? matcher.group(1) : sdkVersion;
  }

  public static String unCygwinizePath(@NotNull Sdk sdk, String path) {
    // Runs only when the SDK's system accessor reports Windows, the path has a '/', and the SDK is
    // not JRuby; otherwise the path is returned unchanged.
    if (getRubySdkAdditionalData(sdk).getSdkSystemAccessor().isWindows() && path.contains("/") && !JRubySdkUtil.isJRubySDK(sdk)) {
      if (path.startsWith("/cygdrive/")) {
        // "/cygdrive/c/ruby/lib" becomes "c/ruby/lib" and then "c:/ruby/lib".
        path = path.substring("/cygdrive/".length());
        path = path.charAt(0) + ":" + path.substring(1);
      } else if (path.startsWith("/usr/")) {
        final RubySdkType type = (RubySdkType)sdk.getSdkType();
        final VirtualFile homeDirectory = sdk.getHomeDirectory();
        assert homeDirectory != null : "sdk home directory must not bee null (" + sdk + ")";
        // The install prefix is the home path with the executable name and a trailing "bin/"
        // removed. With executable "ruby" and home "C:/cygwin/bin/ruby", it becomes "C:/cygwin/",
        // so "/usr/lib/x" maps to "C:/cygwin/lib/x".
        String homePath = homeDirectory.getPath().replace(type.getRubyExecutable(), "");
        final String BIN_SLASH = "bin/";
        if (homePath.endsWith(BIN_SLASH)) {
          homePath = homePath.substring(0, homePath.length() - BIN_SLASH.length());
        }
        path = path.replaceFirst("/usr/", homePath);
      }
    }
    return path;
  }

  public static String cygwinizePath(Sdk sdk, String path) {
    // Unlike unCygwinizePath, this checks the host OS through SystemInfo and needs a platform
    // string containing "cygwin".
    if (sdk == null || !SystemInfo.isWindows || JRubySdkUtil.isJRubySDK(sdk)) {
      return path;
    }
    final String platform = RubySdkType.getPlatform(sdk);
    if (!isCygwin(platform)) {
      return path;
    }
    final Matcher matcher = DRIVE_PATH_PATTERN.matcher(path);
    if (matcher.matches()) {
      final String letter = matcher.group(2);
      // "C:\ruby\lib" becomes "/cygdrive/C/ruby\lib" and then "/cygdrive/C/ruby/lib"; the drive
      // letter keeps its case.
      return path.replace(matcher.group(1), "/cygdrive/" + letter + "/").replace('\\', '/');
    }
    return path;
  }

  public static String getStubsFolder(final Sdk sdk) {
    // The 1.9.3 special case is checked before the effective level, which otherwise picks the
    // folder.
    if (use193Stubs(sdk)) {
      return "rubystubs193";
    }
    final LanguageLevel rubyLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
    return getStubsFolder(rubyLevel);
  }

  /**
   * True for an MRI 1.9.3 SDK at level RUBY19, or for a JRuby SDK at effective level RUBY19 for
   * which isJRubyGreaterThan17 holds; false for anything else, including null.
   */
  public static boolean use193Stubs(@Nullable final Sdk sdk) {
    if (isRuby193Sdk(sdk)) return true;
    if (!JRubySdkUtil.isJRubySDK(sdk)) return false;

    final LanguageLevel currentRuby19Level = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
    if (currentRuby19Level != LanguageLevel.RUBY19) return false;

    if (JRubySdkUtil.isJRubyGreaterThan17(sdk)) return true;

    return false;
  }

  /**
   * Requires effective level RUBY19, the MRI kind and a version string containing "1.9.3".
   */
  private static boolean isRuby193Sdk(final Sdk sdk) {
    if (!isRuby19(sdk)) return false;
    final String versionString = sdk.getVersionString();
    if (!isMRISdk(sdk) || versionString == null) return false;
    if (!versionString.contains("1.9.3")) return false;
    return true;
  }

  public static boolean isGreaterThan192(@Nullable final Sdk sdk) {
    if (sdk == null) return false;
    final String versionString = sdk.getVersionString();
    if (versionString == null) return false;

    final String version = getMriShortVersion(versionString);
    // The comparison is inclusive, so "ver.1.9.2p330" gives "1.9.2" and returns true; version
    // strings not in MRI form give null and return false.
    if (version != null && VersionComparatorUtil.compare(version, "1.9.2") >= 0) {
      return true;
    }
    return false;
  }

  public static String getStubsFolder(final LanguageLevel rubyLevel) {
    // Any level other than the five listed, including the level of an SDK with no usable version,
    // throws IllegalArgumentException.
    switch (rubyLevel) {
      case RUBY18:
        return "rubystubs18";
      case RUBY19:
        return "rubystubs19";
      case RUBY20:
        return "rubystubs20";
      case RUBY21:
        return "rubystubs21";
      case RUBY22:
        return "rubystubs22";
      default:
        throw new IllegalArgumentException("unexpected language level - " + rubyLevel);
    }
  }

  /**
   * Each of these level checks needs a Ruby SDK type and an effective level from
   * RubyLanguageLevelPusher equal to the one named; null gives false.
   */
  public static boolean isRuby18(@Nullable final Sdk sdk) {
    if (!isRubySDK(sdk)) return false;
    if (RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) != LanguageLevel.RUBY18) return false;
    return true;
  }

  public static boolean isRuby19(@Nullable final Sdk sdk) {
    if (!isRubySDK(sdk)) return false;
    if (RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) != LanguageLevel.RUBY19) return false;
    return true;
  }

  public static boolean isRuby20(@Nullable final Sdk sdk) {
    if (!isRubySDK(sdk)) return false;
    if (RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) != LanguageLevel.RUBY20) return false;
    return true;
  }

  public static boolean isRuby21(@Nullable final Sdk sdk) {
    if (!isRubySDK(sdk)) return false;
    if (RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) != LanguageLevel.RUBY21) return false;
    return true;
  }

  public static boolean isRuby22(@Nullable final Sdk sdk) {
    if (!isRubySDK(sdk)) return false;
    if (RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) != LanguageLevel.RUBY22) return false;
    return true;
  }

  /**
   * Same level test as isRuby19, but JRuby SDKs are excluded; the 2.0, 2.1 and 2.2 variants below
   * follow the same pattern.
   */
  public static boolean isNativeRuby19(@Nullable final Sdk sdk) {
    if (!isRuby19(sdk)) return false;
    if (JRubySdkUtil.isJRubySDK(sdk)) return false;
    return true;
  }

  public static boolean isNativeRuby20(@Nullable final Sdk sdk) {
    if (!isRuby20(sdk)) return false;
    if (JRubySdkUtil.isJRubySDK(sdk)) return false;
    return true;
  }

  public static boolean isNativeRuby21(@Nullable final Sdk sdk) {
    if (!isRuby21(sdk)) return false;
    if (JRubySdkUtil.isJRubySDK(sdk)) return false;
    return true;
  }

  public static boolean isNativeRuby22(@Nullable final Sdk sdk) {
    if (!isRuby22(sdk)) return false;
    if (JRubySdkUtil.isJRubySDK(sdk)) return false;
    return true;
  }

  public static boolean isMRISdk(@Nullable final Sdk sdk) {
    if (sdk == null) return false;

    // RVM interpreters are decided only by the RVM helper, before any other rule.
    if (RVMSupportUtil.isRVMInterpreter(sdk)) {
      return RVMSupportUtil.isMRIRubyRvmSdk(sdk);
    }
    // Other kinds are ruled out by markers in the version string before the file name is examined.
    if (JRubySdkUtil.isJRubySDK(sdk)) return false;
    if (isMacRuby(sdk)) return false;
    if (isIronRuby(sdk)) return false;
    if (isRubinius(sdk)) return false;

    final VirtualFile home = sdk.getHomeDirectory();
    if (home != null) {
      // The lowercased home file name without extension must start with "ruby": "ruby.exe" and
      // "ruby1.9" pass, "jruby" does not.
      return home.getNameWithoutExtension().toLowerCase().startsWith("ruby");
    }

    // Fallback when the home path does not resolve to a file: the additional data is read here,
    // which throws if it is not Ruby data.
    final String path = sdk.getHomePath();
    if (path == null) return false;
    final String systemIndependentPath = FileUtil.toSystemIndependentName(path);
    final RubySdkAdditionalData additionalData = getRubySdkAdditionalData(sdk);
    final boolean onWindows = additionalData.getSdkSystemAccessor().isWindows();

    // On non-Windows systems only a path ending "/ruby" counts; on Windows the name must be
    // ruby.exe, ruby.bat or ruby.cmd.
    if (!onWindows && systemIndependentPath.endsWith("/ruby")) {
      return true;
    } else if (!onWindows) {
      return false;
    }
    if (systemIndependentPath.endsWith("/ruby.exe")) return true;
    if (systemIndependentPath.endsWith("/ruby.bat")) return true;
    if (systemIndependentPath.endsWith("/ruby.cmd")) return true;
    return false;
  }

  public static String getRubySdkIsntSetOrValideErrorText() {
    String commonHelp;
    // RubyMine gets help text that points to the settings action path; other IDEs get the plugin
    // variant.
    if (PlatformUtils.isRubyMine()) {
      commonHelp = RBundle.message("progress.dialog.generate.common.help.no.sdk.set.rubymine", CommonBundle.settingsActionPath());
    } else {
      commonHelp = RBundle.message("progress.dialog.generate.common.help.no.sdk.set.ruby.plugin");
    }

    return RBundle.message("progress.dialog.generate.common.help.no.sdk.set", commonHelp);
  }

  public static boolean canChangeLanguageLevel(@Nullable final Sdk sdk) {
    if (sdk == null) return false;
    // Only JRuby below JRUBY_9000 and Rubinius below "2.0.0pre" allow a level choice. This is
    // consistent with extractLanguageLevelFromVersion, which fixes the level from those versions
    // upward.
    if (JRubySdkUtil.isJRubySDK(sdk) && VersionComparatorUtil.compare(JRubySdkUtil.getJRubyShortVersion(sdk.getVersionString()), JRUBY_9000) < 0) return true;
    // A JRuby SDK at or above JRUBY_9000 is not rejected on the line above but goes on to this
    // Rubinius check.
    if (isRubinius(sdk)) return VersionComparatorUtil.compare(getRubiniusShortVersion(sdk.getVersionString()), "2.0.0pre") < 0;
    return false;
  }

  @NotNull
  public static LanguageLevel[] getSupportedLanguageLevels(@Nullable final Sdk sdk) {
    // A fixed level yields a one-element array with the effective level.
    if (!canChangeLanguageLevel(sdk)) {
      return new LanguageLevel[] { RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) };
    }
    if (JRubySdkUtil.isJRubySDK(sdk)) return JRubySdkUtil.getSupportedLanguageLevels(sdk);
    // Only Rubinius below "2.0.0pre" reaches this line, and it may choose between 1.8 and 1.9.
    return new LanguageLevel[] { LanguageLevel.RUBY18, LanguageLevel.RUBY19 };
  }

  /**
   * These arch tests are substring checks on a platform string; null is never a match.
   */
  public static boolean isMswin32(@Nullable final String arch) {
    return arch != null && arch.contains("mswin32");
  }

  public static boolean isMingw32(@Nullable final String arch) {
    return arch != null && arch.contains("mingw32");
  }

  public static boolean isCygwin(@Nullable final String arch) {
    return arch != null && arch.contains("cygwin");
  }

  public static boolean isWindows(@Nullable final String arch) {
       // True for any of mingw32, mswin32 or cygwin.
       return arch != null && (isMingw32(arch) || isMswin32(arch) || isCygwin(arch));
  }

  /**
   * Kind checks test only the version string for a marker; an SDK without a version string matches
   * none of them.
   */
  public static boolean isIronRuby(@Nullable final Sdk sdk) {
    return sdk != null && containsIronRubyMarker(sdk.getVersionString());
  }

  public static boolean isMacRuby(@Nullable final Sdk sdk) {
    return sdk != null && containsMacRubyMarker(sdk.getVersionString());
  }

  public static boolean isRubinius(@Nullable final Sdk sdk) {
    return sdk != null && containsRubiniusMarker(sdk.getVersionString());
  }

  public static boolean isMaglev(@Nullable final Sdk sdk) {
    return sdk != null && containsMaglevMarker(sdk.getVersionString());
  }

  /**
   * Lowercasing makes the marker test case-insensitive, so "IR 1.0" matches "ir".
   */
  private static boolean containsIronRubyMarker(@Nullable final String sdk) {
    return sdk != null && sdk.toLowerCase().contains(IRONRUBY_MARKER);
  }

  private static boolean containsMacRubyMarker(@Nullable final String sdk) {
    return sdk != null && sdk.toLowerCase().contains(MACRUBY_MARKER);
  }

  private static boolean containsRubiniusMarker(@Nullable final String sdk) {
    return sdk != null && sdk.toLowerCase().contains(RUBINIUS_MARKER);
  }

  private static boolean containsMaglevMarker(@Nullable final String sdk) {
    return sdk != null && sdk.toLowerCase().contains(MAGLEV_MARKER);
  }

}
