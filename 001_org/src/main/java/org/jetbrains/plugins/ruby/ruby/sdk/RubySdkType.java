package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Ruby interpreters as SDKs. The home of a Ruby SDK is the interpreter executable itself, e.g. /usr/bin/ruby.
 */
public class RubySdkType extends SdkType {
  private static final Logger LOG = Logger.getInstance(RubySdkType.class.getName());
  @NonNls public static final String RUBY_SDK_TYPE_ID = "RUBY_SDK";
  @NonNls private static final String[] INTERPRETER_NAMES = {"ruby", "rbx", "macruby"};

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
    try {
      final Process process = new ProcessBuilder(sdkHome, "-v").redirectErrorStream(true).start();
      final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      if (!process.waitFor(10, TimeUnit.SECONDS) || process.exitValue() != 0) {
        return null;
      }
      final String[] words = output.split("\\s+");
      return words.length > 1 ? new String[]{words[0], words[1]} : null;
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

  @Override
  @NotNull
  public String getPresentableName() {
    return RBundle.message("sdk.ruby.presentable.name");
  }
}
