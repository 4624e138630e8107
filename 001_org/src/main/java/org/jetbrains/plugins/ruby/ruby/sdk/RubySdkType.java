package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.AdditionalDataConfigurable;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModel;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;

/**
 * Ruby interpreters as SDKs. The home of a Ruby SDK is the interpreter executable itself, e.g. /usr/bin/ruby.
 */
public class RubySdkType extends SdkType {
  private static final Logger LOG = Logger.getInstance(RubySdkType.class.getName());
  @NonNls public static final String RUBY_SDK_TYPE_ID = "RUBY_SDK";
  @NonNls private static final String[] INTERPRETER_NAMES = {"ruby", "rbx", "macruby"};
  private static final Pattern PLATFORM_PATTERN = Pattern.compile("\\[([^\\]]+)\\]");
  private static final Map<String, String> ourVersionOutputs = new ConcurrentHashMap<String, String>();

  public RubySdkType() {
    this(RUBY_SDK_TYPE_ID);
  }

  protected RubySdkType(@NotNull @NonNls final String id) {
    super(id);
  }

  /**
   * Names of the interpreter executables of this kind of SDK, without extension.
   */
  @NotNull
  protected String[] getInterpreterNames() {
    return INTERPRETER_NAMES;
  }

  @NotNull
  public static RubySdkType getInstance() {
    return findInstance(RubySdkType.class);
  }

  public static boolean isRubySdk(@Nullable final Sdk sdk) {
    return sdk != null && sdk.getSdkType() instanceof RubySdkType;
  }

  /**
   * The folder holding the SDK's interpreter, where the executables of its gems are installed too.
   */
  @Nullable
  public static String getBinPath(@NotNull final Sdk sdk) {
    final String home = sdk.getHomePath();
    final File parent = home != null ? new File(home).getParentFile() : null;
    return parent != null ? FileUtil.toSystemIndependentName(parent.getPath()) : null;
  }

  /**
   * Whether some Ruby SDK set up in the IDE has an interpreter that is still there.
   */
  public static boolean hasValidRubySdk() {
    for (Sdk sdk : ProjectJdkTable.getInstance().getSdksOfType(getInstance())) {
      if (sdk.getHomePath() != null && getInstance().isValidSdkHome(sdk.getHomePath())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The name of the SDK's interpreter executable, e.g. "ruby".
   */
  @NotNull
  public String getRubyExecutable() {
    return getInterpreterNames()[0];
  }

  /**
   * The SDK's data, made and attached to the SDK if it has none yet.
   */
  @NotNull
  public RubySdkAdditionalData getSdkAdditionalData(@NotNull final Sdk sdk) {
    final SdkAdditionalData data = sdk.getSdkAdditionalData();
    if (data instanceof RubySdkAdditionalData) return (RubySdkAdditionalData)data;
    final RubySdkAdditionalData created = new RubySdkAdditionalData(sdk.getHomePath());
    if (sdk instanceof ProjectJdkImpl) {
      ((ProjectJdkImpl)sdk).setSdkAdditionalData(created);
    }
    return created;
  }

  /**
   * The folder where the SDK's gems install their executables: the one chosen for it, else its bin folder.
   */
  @NotNull
  public String getGemsBinDirectory(@NotNull final Sdk sdk) {
    final String chosen = getSdkAdditionalData(sdk).getGemsBinFolder();
    if (chosen != null) return chosen;
    final String binPath = getBinPath(sdk);
    return binPath != null ? binPath : "";
  }

  /**
   * A new Ruby SDK gets its data.
   */
  @Override
  public void setupSdkPaths(@NotNull final Sdk sdk) {
    getSdkAdditionalData(sdk);
  }

  public void setGemsBinDirectory(@NotNull final Sdk sdk, @Nullable final String gemsBinDirectory) {
    final String binPath = getBinPath(sdk);
    // the default folder is not stored, so it follows the interpreter
    getSdkAdditionalData(sdk).setGemsBinFolder(StringUtil.isEmpty(gemsBinDirectory) || gemsBinDirectory.equals(binPath) ? null : gemsBinDirectory);
  }

  /**
   * The platform the interpreter was built for, e.g. "x86_64-linux" (what it prints in brackets for -v), or null.
   */
  @Nullable
  public static String getPlatform(@NotNull final Sdk sdk) {
    final String home = sdk.getHomePath();
    final String output = home != null ? runVersionOutput(home) : null;
    if (output == null) return null;
    final Matcher matcher = PLATFORM_PATTERN.matcher(output);
    return matcher.find() ? matcher.group(1) : null;
  }

  /**
   * URLs of the folders where the interpreter of the SDK being changed keeps its installed gems ("PATH/gems" for
   * each folder of Gem.path that has one).
   */
  @NotNull
  public static List<String> findGemsRoots(@NotNull final SdkModificator modificator) {
    final String home = modificator.getHomePath();
    return home != null ? findGemsRoots(home) : new ArrayList<String>();
  }

  /**
   * URLs of the folders where the interpreter keeps its installed gems.
   */
  @NotNull
  public static List<String> findGemsRoots(@NotNull final String home) {
    final List<String> result = new ArrayList<String>();
    final String output = run(home, "-e", "puts Gem.path");
    if (output == null) return result;
    for (String line : output.split("\n")) {
      final File gems = new File(line.trim(), "gems");
      if (gems.isDirectory()) {
        result.add(VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(gems.getPath())));
      }
    }
    return result;
  }

  @Override
  @Nullable
  public String suggestHomePath() {
    final Collection<String> paths = suggestHomePaths();
    return paths.isEmpty() ? null : paths.iterator().next();
  }

  /**
   * The interpreters found on the PATH, in its order.
   */
  @Override
  @NotNull
  public Collection<String> suggestHomePaths() {
    final Collection<String> result = new LinkedHashSet<String>();
    final String path = System.getenv("PATH");
    if (path == null) return result;
    for (String dir : path.split(File.pathSeparator)) {
      for (String name : getInterpreterNames()) {
        final File file = new File(dir, SystemInfo.isWindows ? name + ".exe" : name);
        if (file.isFile() && file.canExecute()) {
          result.add(FileUtil.toSystemIndependentName(file.getPath()));
        }
      }
    }
    return result;
  }

  @Override
  public boolean isValidSdkHome(@NotNull final String path) {
    final File file = new File(path);
    if (!file.isFile()) return false;
    String name = file.getName().toLowerCase();
    if (name.endsWith(".exe")) name = name.substring(0, name.length() - 4);
    for (String interpreter : getInterpreterNames()) {
      // versioned names such as ruby2.7 or ruby-1.9.3 count as well
      if (name.equals(interpreter) || name.startsWith(interpreter) && !Character.isLetter(name.charAt(interpreter.length()))) {
        return true;
      }
    }
    return false;
  }

  /**
   * The version the interpreter reports, e.g. "3.1.2p20" for "ruby 3.1.2p20 (2022-04-12 revision 4491bb740a) ...",
   * or null if it can't be run.
   */
  @Override
  @Nullable
  public String getVersionString(@NotNull final String sdkHome) {
    final String[] words = runVersion(sdkHome);
    return words != null ? words[1] : null;
  }

  /**
   * The interpreter's name and version, e.g. "ruby-3.1.2p20".
   */
  @Override
  @NotNull
  public String suggestSdkName(@Nullable final String currentSdkName, @NotNull final String sdkHome) {
    final String[] words = runVersion(sdkHome);
    return words != null ? words[0] + "-" + words[1] : RBundle.message("sdk.ruby.name.unknown.version", new File(sdkHome).getName());
  }

  /**
   * The first two words the interpreter prints for -v, or null.
   */
  @Nullable
  private static String[] runVersion(@NotNull final String sdkHome) {
    final String output = runVersionOutput(sdkHome);
    if (output == null) return null;
    final String[] words = output.split("\\s+");
    return words.length > 1 ? new String[]{words[0], words[1]} : null;
  }

  /**
   * What the interpreter prints for -v; kept per interpreter, as it doesn't change while it is there.
   */
  @Nullable
  private static String runVersionOutput(@NotNull final String sdkHome) {
    final String cached = ourVersionOutputs.get(sdkHome);
    if (cached != null) return cached;
    final String output = run(sdkHome, "-v");
    if (output != null) ourVersionOutputs.put(sdkHome, output);
    return output;
  }

  /**
   * What the interpreter prints (trimmed) when run with the arguments, or null if it fails.
   */
  @Nullable
  private static String run(@NotNull final String sdkHome, @NotNull final String... args) {
    final List<String> command = new ArrayList<String>();
    command.add(sdkHome);
    Collections.addAll(command, args);
    try {
      final String output = runForOutput(new ProcessBuilder(command).redirectErrorStream(true), 10);
      return output != null ? output.trim() : null;
    }
    catch (IOException e) {
      LOG.info(e);
      return null;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }

  /**
   * What the process writes to its standard output, or null if it exits with an error or outlives the timeout (it is
   * then killed). The output goes to a file, so a long output can't block the process while it is waited for.
   */
  @Nullable
  public static String runForOutput(@NotNull final ProcessBuilder builder, final long timeoutSeconds)
    throws IOException, InterruptedException {
    final File outputFile = File.createTempFile("ruby", ".out");
    try {
      final Process process = builder.redirectOutput(outputFile).start();
      process.getOutputStream().close();
      if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
        process.destroyForcibly();
        return null;
      }
      return process.exitValue() == 0 ? new String(Files.readAllBytes(outputFile.toPath()), StandardCharsets.UTF_8) : null;
    }
    finally {
      outputFile.delete();
    }
  }

  @Override
  @NotNull
  public String getPresentableName() {
    return RBundle.message("sdk.ruby.presentable.name");
  }

  /**
   * Whether the SDK's home is an interpreter this type can run.
   */
  public boolean sdkHasValidPath(@NotNull final Sdk sdk) {
    final String home = sdk.getHomePath();
    return home != null && isValidSdkHome(home);
  }

  /**
   * The name of the file, in the SDK's stubs folder, that declares the built-in classes and methods.
   */
  @NotNull
  public String getBuiltinsName() {
    return "builtins.rb";
  }

  /**
   * Adds the URL of the folder of Ruby stubs (declarations of the built-in classes) for the SDK's language level,
   * where the plug-in ships one.
   */
  public static void addRubyStubsUrls(@NotNull final Set<String> urls, @NotNull final Sdk sdk) {
    final String stubsFolder = RubySdkUtil.getStubsFolder(sdk);
    for (String base : RubyUtil.getScriptBasePaths()) {
      final File stubs = new File(base, stubsFolder);
      if (stubs.isDirectory()) {
        urls.add(VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(stubs.getPath())));
      }
    }
  }

  /**
   * URLs of the folders of the interpreter's load path ($LOAD_PATH), as it prints them. The current folder, which
   * Ruby 1.8 has on its load path, is left out.
   */
  @NotNull
  public static Set<String> buildSdkLoadpath(final boolean notRuby18, @NotNull final RubySdkAdditionalData data, @NotNull final Sdk sdk) {
    final Set<String> urls = new LinkedHashSet<String>();
    final String interpreter = data.getInterpreterPath(sdk);
    final String output = interpreter != null ? run(interpreter, "-e", "puts $LOAD_PATH") : null;
    if (output == null) return urls;
    for (String line : output.split("\n")) {
      final String path = line.trim();
      if (path.isEmpty() || !notRuby18 && ".".equals(path)) continue;
      final File folder = new File(path);
      if (folder.isAbsolute() && folder.isDirectory()) {
        urls.add(VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(folder.getPath())));
      }
    }
    return urls;
  }

  /**
   * The gems bin folder and language level of Ruby SDKs are edited on their settings page.
   */
  @Override
  public AdditionalDataConfigurable createAdditionalDataConfigurable(final SdkModel sdkModel, final SdkModificator sdkModificator) {
    return new RubySdkConfigurable();
  }
}
