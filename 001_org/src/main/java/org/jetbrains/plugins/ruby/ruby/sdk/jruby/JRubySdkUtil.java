/*
 * Helpers for running and configuring JRuby SDKs. They pick JRuby SDKs out of the global SDK table
 * and read the short JRuby version from an SDK's version string. That version is compared against
 * fixed thresholds to decide which language levels are supported and where the bundled sources sit
 * inside jruby.jar. Command-line helpers add the language-level flag and pass the class path as a
 * parameter, dropping CLASSPATH from the child environment. Run configurations get a default
 * JRUBY_OPTS.
 */
package org.jetbrains.plugins.ruby.ruby.sdk.jruby;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public class JRubySdkUtil {
  @NonNls private static final String RUBY20_OPTION = "--2.0";
  @NonNls private static final String RUBY19_OPTION = "--1.9";
  @NonNls private static final String RUBY18_OPTION = "--1.8";

  public static final @NonNls String JRUBY_CLASSPATH_ENV = "CLASSPATH";

  @NonNls private static final String JRUBY_EXTRA_CLASSPATH_ENV = "JRUBY_EXTRA_CLASSPATH";
  @NonNls private static final String JRUBY_OPTS_ENV = "JRUBY_OPTS";

  public static final @NonNls String JRUBY_JAVA_HOME = "rubymine.jruby.java.home";
  @NonNls private static final String JRUBY_JAR_NAME = "jruby.jar";

  /**
   * matches() requires the whole string to fit: it must start with "ver" plus any one character,
   * and the group lazily takes text up to optional whitespace and a parenthesis, with Java or
   * OpenJDK appearing later. Example: "ver 1.7.4 (Java 1.8)" yields "1.7.4".
   */
  private static final Pattern VERSION_PATTERN = Pattern.compile("ver.(.*?)\\s*\\(.*(?:Java|OpenJDK).*");
  private JRubySdkUtil() {
  }

  public static Sdk[] getValidSdks() {
    List<Sdk> validSdks = new ArrayList<Sdk>();

    // The leading null entry stands for "no SDK", so the returned array always has at least one
    // element, followed by the JRuby SDKs in table order.
    validSdks.add(null);

    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      if (isJRubySDK(sdk)) {
        validSdks.add(sdk);
      }
    }

    return validSdks.toArray(new Sdk[validSdks.size()]);
  }

  public static boolean isJRubySDK(@Nullable Sdk sdk) {
    return sdk != null && sdk.getSdkType() instanceof JRubySdkType;
  }

  public static void specifyLanguageLevel(@NotNull GeneralCommandLine cmdLine, @Nullable Sdk sdk) {
    // Callers must pass a JRuby SDK; with assertions disabled, any SDK still reaches the switch.
    assert isJRubySDK(sdk);

    // Any level other than these three adds no flag.
    switch (RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk)) {
      case RUBY18:
        cmdLine.addParameter(RUBY18_OPTION);
        break;
      case RUBY19:
        cmdLine.addParameter(RUBY19_OPTION);
        break;
      case RUBY20:
        cmdLine.addParameter(RUBY20_OPTION);
        break;
    }
  }

  public static boolean isJRubyGreaterThan17(Sdk sdk) {
    if (!isJRubySDK(sdk)) return false;
    final String jRubyVersion = getJRubyShortVersion(sdk.getVersionString());
    // "1.7.0.preview1" is the lowest version counted, so "1.7.0" or "1.7.4" gives true and "1.6.8"
    // gives false.
    if (VersionComparatorUtil.compare(jRubyVersion, "1.7.0.preview1") < 0) return false;
    return true;
  }

  @NotNull
  public static LanguageLevel[] getSupportedLanguageLevels(@Nullable Sdk sdk) {
    // Without a JRuby SDK only 1.8 and 1.9 are offered. Ruby 2.0 is added from JRuby 1.7.4 on, so
    // "1.7.3" gives two levels and "1.7.4" gives three.
    if (sdk == null || !isJRubySDK(sdk)) {
      return new LanguageLevel[]{LanguageLevel.RUBY18, LanguageLevel.RUBY19};
    }
    final String jRubyVersion = getJRubyShortVersion(sdk.getVersionString());
    if (VersionComparatorUtil.compare(jRubyVersion, "1.7.4") < 0) return new LanguageLevel[]{LanguageLevel.RUBY18, LanguageLevel.RUBY19};
    return new LanguageLevel[]{LanguageLevel.RUBY18, LanguageLevel.RUBY19, LanguageLevel.RUBY20};
  }

  @Nullable
  public static String getJRubyShortVersion(@Nullable String versionString) {
    if (versionString == null) return null;
    Matcher versionMatcher = VERSION_PATTERN.matcher(versionString);
    if (versionMatcher.matches()) {
      return versionMatcher.group(1);
    }
    return null;
  }

  public static void addJRubyClassPathParams(@NotNull GeneralCommandLine cmdLine, @NotNull String classPath, boolean direct) {
    // "-cp" goes straight to a java launch, while "-J-cp" is passed through the jruby launcher to
    // its JVM.
    cmdLine.addParameter(direct ? "-cp" : "-J-cp");
    cmdLine.addParameter(classPath);

    // Clear CLASSPATH, the class path is passed as a parameter instead
    cmdLine.getEnvironment().remove(JRUBY_CLASSPATH_ENV);
  }

  /**
   * Builds the class path from this process's JRUBY_EXTRA_CLASSPATH followed by path, joined
   * through OSUtil. If both are absent or empty, the command line and its CLASSPATH are left
   * untouched.
   */
  public static void addJRubyClassPath(@NotNull GeneralCommandLine cmdLine, @Nullable String path) {
    StringBuilder builder = new StringBuilder();

    // entries from the JRUBY_EXTRA_CLASSPATH env go first
    String jRubyExtraClassPath = System.getenv(JRUBY_EXTRA_CLASSPATH_ENV);
    if (jRubyExtraClassPath != null)
        builder.append(jRubyExtraClassPath);

    String classPath = builder.toString();
    if (path != null) {
      classPath = OSUtil.appendToPATHenvVariable(classPath, path);
    }
    
    if (StringUtil.isEmpty(classPath)) return;

    JRubySdkUtil.addJRubyClassPathParams(cmdLine, classPath, false);
  }

  public static void enableObjectSpaceIfNotOverriddenByUser(@NotNull AbstractRubyRunConfigurationParams conf) {
    Map<String, String> envs = conf.getEnvs();

    // The default applies only when the key is missing. A user-set JRUBY_OPTS, even an empty one,
    // is kept, and "-X+O" turns on JRuby's ObjectSpace.
    if (!envs.containsKey(JRUBY_OPTS_ENV)) {
      envs.put(JRUBY_OPTS_ENV, "-X+O");
    }
  }

  @Nullable
  public static String getJRubyJarPath(@NotNull Sdk sdk) {
    String homePath = sdk.getHomePath();
    if (homePath == null) return null;
    // the JRuby directory is two levels above the SDK home path
    String jRubyDirectory = PathUtil.getParentPath(PathUtil.getParentPath(homePath));
    return FileUtil.join(jRubyDirectory, "lib", JRUBY_JAR_NAME);
  }

  public static String getSourcesPathInJRubyJarFile(@NotNull Sdk sdk) {
    String jRubyJarPath = JRubySdkUtil.getJRubyJarPath(sdk);
    String dir = isJRubyGreaterThan17(sdk) ? "jruby" : "builtin/javasupport";
    return "jar://" + jRubyJarPath + "!/" + dir;
  }
}
