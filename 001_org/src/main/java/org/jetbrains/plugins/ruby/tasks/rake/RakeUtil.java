package org.jetbrains.plugins.ruby.tasks.rake;

import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationType;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

/**
 * Where a module's Rakefile is, which rake runs it, and the loading of its task tree: rake lists every task
 * with its description ("rake -T -A"), the list becomes a tree of namespaces and tasks, which is saved for
 * the next start and handed to the module's task cache.
 */
public class RakeUtil {
  private static final Logger LOG = Logger.getInstance("#" + RakeUtil.class.getName());
  @NonNls public static final String RAKE = "rake";
  /**
   * The names rake looks for, in its own order.
   */
  @NonNls public static final String[] RAKEFILE_NAMES = {"rakefile", "Rakefile", "rakefile.rb", "Rakefile.rb"};
  @NonNls private static final Pattern TASK_LINE = Pattern.compile("^rake (\\S+)(?:\\s+#\\s?(.*))?$");

  private RakeUtil() {
  }

  /**
   * The folder rake runs in for the module: its first content root; null if it has none.
   */
  @Nullable
  public static VirtualFile getRakeHomeDir(@NotNull final Module module) {
    if (module.isDisposed()) return null;
    final VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    return roots.length > 0 ? roots[0] : null;
  }

  public static boolean rakeFileExists(@Nullable final VirtualFile dir) {
    if (dir == null || !dir.isDirectory()) return false;
    for (String name : RAKEFILE_NAMES) {
      final VirtualFile file = dir.findChild(name);
      if (file != null && !file.isDirectory()) return true;
    }
    return false;
  }

  /**
   * The rake script of the SDK: the one beside its interpreter, else the first on the PATH; null if there is
   * none.
   */
  @Nullable
  public static String getRakeGemExecutableScriptPath(@Nullable final Module module, @NotNull final Sdk sdk) {
    final String binPath = RubySdkType.getBinPath(sdk);
    if (binPath != null && new File(binPath, RAKE).isFile()) {
      return binPath + "/" + RAKE;
    }
    final String path = System.getenv("PATH");
    if (path != null) {
      for (String dir : path.split(File.pathSeparator)) {
        final File file = new File(dir, RAKE);
        if (file.isFile()) return FileUtil.toSystemIndependentName(file.getPath());
      }
    }
    return null;
  }

  /**
   * Loads the module's task tree on a pooled thread and hands it to the cache, which is marked as loading
   * meanwhile. Unless forced, a tree saved earlier for the Rakefile's folder is taken instead of running rake.
   * A failed load hands the cache null.
   */
  public static void loadRakeTasksTree(final boolean forceReload, @NotNull final Module module, @NotNull final Sdk sdk,
                                       @NotNull final RakeTaskModuleCache cache) {
    final VirtualFile rakeHomeDir = getRakeHomeDir(module);
    if (rakeHomeDir == null) return;
    final String rakeHome = rakeHomeDir.getPath();
    cache.setLoadingTasks(true);
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        RakeTask tree = null;
        try {
          final RakeTasksExternalizer externalizer = new RakeTasksExternalizer();
          if (!forceReload) {
            tree = externalizer.loadRakeTasksTree(rakeHome);
          }
          if (tree == null) {
            tree = parseRakeTasks(runRakeTasksList(module, sdk, rakeHome));
            externalizer.saveRakeTasksTree(rakeHome, tree);
          }
        }
        catch (Exception e) {
          LOG.warn("Cannot load the rake tasks of " + rakeHome + ": " + e.getMessage());
          tree = null;
        }
        finally {
          cache.setRakeTasks(tree);
        }
      }
    });
  }

  /**
   * What "rake -T -A" prints in the folder: a line per task, "rake NAME  # DESCRIPTION".
   */
  @NotNull
  private static String runRakeTasksList(@NotNull final Module module, @NotNull final Sdk sdk, @NotNull final String rakeHome)
    throws ExecutionException, IOException, InterruptedException {
    final String rakeScript = getRakeGemExecutableScriptPath(module, sdk);
    if (rakeScript == null) throw new ExecutionException("rake is not installed for " + sdk.getName());
    final GeneralCommandLine commandLine = new GeneralCommandLine(sdk.getHomePath(), rakeScript, "-T", "-A");
    commandLine.setWorkDirectory(rakeHome);
    final Process process = commandLine.createProcess();
    process.getOutputStream().close();
    final byte[][] errorOutput = {new byte[0]};
    final Thread errorReader = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          errorOutput[0] = process.getErrorStream().readAllBytes();
        }
        catch (IOException ignored) {
        }
      }
    });
    errorReader.start();
    final InputStream in = process.getInputStream();
    final String output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    final int exitCode = process.waitFor();
    errorReader.join();
    if (exitCode != 0) {
      throw new ExecutionException("rake -T exited with " + exitCode + ": " +
                                   new String(errorOutput[0], StandardCharsets.UTF_8));
    }
    return output;
  }

  /**
   * The task tree of rake's task list: a nameless root holding namespaces and tasks, in the listed order.
   * Lines that name no task are skipped.
   */
  @NotNull
  public static RakeTask parseRakeTasks(@NotNull final String tasksList) {
    final RakeTask root = RakeTask.createGroup("");
    for (String line : tasksList.split("\r?\n")) {
      final Matcher matcher = TASK_LINE.matcher(line.trim());
      if (matcher.matches()) {
        root.addTaskByFullCommand(RakeTask.createTask(matcher.group(1), matcher.group(2)));
      }
    }
    return root;
  }

  /**
   * A task call ("task :name"), with or without a block.
   */
  public static boolean isRakeTaskCall(@Nullable final RPossibleCall call) {
    return hasCallType(call, RakeCallTypeProvider.TASK);
  }

  /**
   * A namespace call ("namespace :name do ... end").
   */
  public static boolean isRakeNamespaceCall(@Nullable final RPossibleCall call) {
    return hasCallType(call, RakeCallTypeProvider.NAMESPACE);
  }

  /**
   * A description of the next task ("desc 'text'").
   */
  public static boolean isRakeTaskDescriptionCall(@Nullable final RPossibleCall call) {
    return hasCallType(call, RakeCallTypeProvider.DESC);
  }

  private static boolean hasCallType(@Nullable RPossibleCall call, @NotNull final RubyCallType type) {
    if (call instanceof RBlockCall) call = ((RBlockCall)call).getCall();
    return call instanceof RCall && ((RCall)call).getCallType() == type;
  }

  /**
   * The kept Rake run configuration of the module that runs exactly this task (same full command), or null.
   */
  @Nullable
  public static RunnerAndConfigurationSettings findExistingRakeRunConfFor(@NotNull final Module module, @NotNull final String taskFullCmd) {
    for (RunnerAndConfigurationSettings settings :
      RunManagerEx.getInstanceEx(module.getProject()).getConfigurationSettingsList(RakeRunConfigurationType.getInstance())) {
      final RakeRunConfiguration configuration = (RakeRunConfiguration)settings.getConfiguration();
      if (module.equals(configuration.getModule()) && taskFullCmd.equals(configuration.getTaskName())) {
        return settings;
      }
    }
    return null;
  }
}
