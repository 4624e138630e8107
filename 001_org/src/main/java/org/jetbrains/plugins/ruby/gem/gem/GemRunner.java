package org.jetbrains.plugins.ruby.gem.gem;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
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
    try {
      final Process process = builder.start();
      process.getOutputStream().close();
      final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
        LOG.warn("'gem " + String.join(" ", args) + "' failed for " + interpreter);
        return null;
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
}
