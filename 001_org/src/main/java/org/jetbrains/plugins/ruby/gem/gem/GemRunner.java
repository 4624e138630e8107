package org.jetbrains.plugins.ruby.gem.gem;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemSearchRemoteParser;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Runs RubyGems' gem command with the interpreter of an SDK: the gem script beside the interpreter, else the one
 * the interpreter finds on the PATH.
 */
public class GemRunner {
  private static final Logger LOG = Logger.getInstance(GemRunner.class.getName());
  @NonNls private static final String GEM = "gem";
  @NonNls private static final String ENVIRONMENT = "environment";

  private GemRunner() {
  }

  /**
   * What "gem environment" prints for the SDK, run in the given folder (else the module's first content root); null
   * if it fails.
   */
  @Nullable
  public static String environment(@Nullable final Module module, @NotNull final Sdk sdk, @Nullable final String workingDir) {
    return run(module, sdk, workingDir, ENVIRONMENT);
  }

  @Nullable
  private static String run(@Nullable final Module module, @NotNull final Sdk sdk, @Nullable final String workingDir,
                            @NotNull final String... args) {
    final String interpreter = sdk.getHomePath();
    if (interpreter == null) return null;
    final List<String> command = new ArrayList<String>();
    command.add(interpreter);
    final String binPath = RubySdkType.getBinPath(sdk);
    final File gemScript = binPath != null ? new File(binPath, GEM) : null;
    if (gemScript != null && gemScript.isFile()) {
      command.add(gemScript.getPath());
    }
    else {
      command.add("-S");
      command.add(GEM);
    }
    Collections.addAll(command, args);
    final ProcessBuilder builder = new ProcessBuilder(command);
    final File dir = getWorkingDir(module, workingDir);
    if (dir != null) builder.directory(dir);
    builder.redirectError(ProcessBuilder.Redirect.DISCARD);
    try {
      final String output = RubySdkType.runForOutput(builder, 60);
      if (output == null) {
        LOG.warn("'gem " + String.join(" ", args) + "' failed for " + interpreter);
      }
      return output;
    }
    catch (IOException e) {
      LOG.warn("Cannot run 'gem " + String.join(" ", args) + "' for " + interpreter, e);
      return null;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }

  @Nullable
  private static File getWorkingDir(@Nullable final Module module, @Nullable final String workingDir) {
    if (workingDir != null) return new File(workingDir);
    if (module == null) return null;
    final VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    return roots.length > 0 ? new File(roots[0].getPath()) : null;
  }

  /**
   * What "gem sources" prints for the SDK; null if it fails.
   */
  @Nullable
  public static String sources(@Nullable final Module module, @NotNull final Sdk sdk) {
    return run(module, sdk, null, "sources");
  }

  /**
   * Installs the gem as the requirement names it (its version bounds), from the given source if any, for the user
   * only if asked, from the local gem cache only if asked. The pair tells whether it worked, and else why.
   */
  @NotNull
  public static Pair<Boolean, String> install(@Nullable final Module module, @NotNull final Sdk sdk, @NotNull final GemDependency gem,
                                              @Nullable final String source, final boolean installLocally, final boolean userInstall) {
    final List<String> args = new ArrayList<String>();
    args.add("install");
    args.add(gem.getName());
    final String version = gem.getVersionString();
    if (!StringUtil.isEmpty(version) && !gem.isAny()) {
      args.add("--version");
      args.add(version);
    }
    if (!StringUtil.isEmpty(source) && !gem.isFromPath()) {
      args.add("--source");
      args.add(source);
    }
    if (installLocally) args.add("--local");
    if (userInstall) args.add("--user-install");
    final String[] output = new String[1];
    final boolean installed = runCapturing(module, sdk, output, ArrayUtil.toStringArray(args));
    return Pair.create(installed, installed ? null : output[0]);
  }

  /**
   * The remote versions of the named gems in the source (the SDK's sources when none), as the parser reads "gem
   * search --remote --all".
   */
  @NotNull
  public static Collection<GemInfo> query(@Nullable final Module module, @NotNull final Sdk sdk, @Nullable final String source,
                                          @NotNull final GemSearchRemoteParser parser, @NotNull final String... names) {
    final List<GemInfo> gems = new ArrayList<GemInfo>();
    for (String name : names) {
      final List<String> args = new ArrayList<String>();
      Collections.addAll(args, "search", "--remote", "--all", "^" + name + "$");
      if (!StringUtil.isEmpty(source)) Collections.addAll(args, "--clear-sources", "--source", source);
      final String output = run(module, sdk, null, ArrayUtil.toStringArray(args));
      if (output != null) gems.addAll(parser.parse(output, source));
    }
    return gems;
  }

  /**
   * As query with the plain parser, asking the condition before each gem whether to stop.
   */
  @NotNull
  public static Collection<GemInfo> query(@Nullable final Module module, @NotNull final Sdk sdk, @Nullable final String source,
                                          @NotNull final Function<Object, Boolean> stop, @NotNull final String... names) {
    final List<GemInfo> gems = new ArrayList<GemInfo>();
    for (String name : names) {
      if (Boolean.TRUE.equals(stop.fun(name))) break;
      gems.addAll(query(module, sdk, source, new GemSearchRemoteParser(), name));
    }
    return gems;
  }

  private static boolean runCapturing(@Nullable final Module module, @NotNull final Sdk sdk, @NotNull final String[] output,
                                      @NotNull final String... args) {
    final String result = run(module, sdk, null, args);
    output[0] = result != null ? result : "'gem " + String.join(" ", args) + "' failed";
    return result != null;
  }
}
