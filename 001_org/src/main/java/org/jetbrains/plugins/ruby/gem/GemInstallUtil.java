/*
 * Installs Ruby gems into an SDK and finds gem files bundled with the plugin. Each install request
 * is filtered against the gems already installed and split into plain gems, installed as given,
 * and named ones that are looked up in the SDK's remote repositories. All of this runs in one
 * progress task, modal or background. Inside the task, remote lookups are merged with the plain
 * gems, anything still missing is installed, and the gem list is refreshed. Every failure is
 * written to a caller-supplied map keyed by dependency, and the optional callback and error dialog
 * are posted to the event thread afterwards.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsModuleCache;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;

/**
 * Static helpers only; all shared state lives in the caller's error map and in GemManager.
 */
public class GemInstallUtil {

  /**
   * Private so the utility class cannot be instantiated.
   */
  private GemInstallUtil() {
  }

  /**
   * Install gems in background task.
   *
   * @param sdk sdk
   * @param module module
   * @param gemsToInstall gems for installation
   * @param errorHolder this parameters will contain an error message, if any occured
   */
  public static void installAndAddGemsInBackground(@NotNull final Sdk sdk, @NotNull final Module module, @NotNull final Collection<GemDependency> gemsToInstall,
                                                   final boolean installLocally, final boolean userInstall, @Nullable final Runnable callBack,
                                                   @NotNull final Map<GemDependency, String> errorHolder) {
    // Passes background and refreshGems as true, so the task does not block and any errors are
    // shown in a dialog when it ends.
    installGemsRequirements(sdk, module, gemsToInstall, installLocally, userInstall, true, true, callBack, errorHolder);
  }

  /**
   * Installs the given gems in a modal task.
   */
  public static void installGems(@NotNull final Sdk sdk, @Nullable Module module, @NotNull Collection<GemInfo> gemsToInstall, boolean installLocally,
      boolean userInstall, @NotNull Map<GemDependency, String> errorHolder) {
    // Converts each GemInfo to a dependency and delegates to installGemsDependencies.
    installGemsDependencies(sdk, module, ContainerUtil.map(gemsToInstall, new Function<GemInfo, GemDependency>() {
      public GemDependency fun(GemInfo gemInfo) {
        return gemInfo.asDependency();
      }
    }), installLocally, userInstall, errorHolder);
  }

  /**
   * Installs the given gems in a modal task.
   */
  public static void installGemsDependencies(@NotNull final Sdk sdk, @Nullable Module module, @NotNull Collection<GemDependency> gemsToInstall,
      boolean installLocally, boolean userInstall, @NotNull Map<GemDependency, String> errorHolder) {
    // No remote resolution, no refresh flag and no callback: errors are only left in errorHolder
    // for the caller to read.
    runInstallTask(sdk, module, gemsToInstall, null, installLocally, userInstall, false, false, null, errorHolder);
  }

  /**
   * Shared runner for every install path; computable, when given, is evaluated inside the task so
   * remote lookups run under its progress indicator.
   */
  private static void runInstallTask(@NotNull final Sdk sdk, @Nullable final Module module, @NotNull final Collection<GemDependency> gemsToInstall,
      @Nullable final Computable<Collection<GemDependency>> computable, final boolean installLocally, final boolean userInstall,
      final boolean background, final boolean refreshGems, @Nullable final Runnable callBack, @NotNull final Map<GemDependency, String> errorHolder) {
    // A non-null computable keeps the task running even with an empty list, because it may still
    // yield gems to install.
    if (gemsToInstall.isEmpty() && computable == null) return;

    final Project project = RModuleUtil.getInstance().getProject(module);
    final Runnable installRunnable = new Runnable() {
      public void run() {
        try {
          Collection<GemDependency> deps = gemsToInstall;
          if (computable != null) {
            // Copies the list before adding computed gems so the caller's collection is never
            // changed.
            deps = new ArrayList<GemDependency>(gemsToInstall);
            deps.addAll(computable.compute());
          }

          installMissingGems(module, sdk, deps, installLocally, userInstall, errorHolder);
          // Errors are shown only when refreshGems was requested.
          showInstallErrorsLater(refreshGems, project, errorHolder);
        }
        finally {
          // In finally so the callback is still posted when an install throws.
          if (callBack != null) {
            ApplicationManager.getApplication().invokeLater(callBack);
          }
        }
      }
    };


    final String message = RBundle.message("gems.gem.installing");
    // Both variants run the same runnable; only the progress UI differs.
    final Task task = background
                      ? new Task.Backgroundable(project, message) {
                        public void run(@NotNull final ProgressIndicator indicator) {
                          installRunnable.run();
                        }
                      }
                      : new Task.Modal(project, message, true) {
                        public void run(@NotNull final ProgressIndicator indicator) {
                          installRunnable.run();
                        }
                      };
    ProgressManager.getInstance().run(task);
  }

  /**
   * Defers the error dialog to the event thread with invokeLater, since install work runs on the
   * task's thread.
   */
  static void showInstallErrorsLater(final boolean showErrors, final Project project, final Map<GemDependency, String> errors) {
    if (showErrors) {
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        public void run() {
          GemUiUtil.showInstallErrors(project, errors);
        }
      });
    }
  }

  /**
   * Returns true when no error was recorded, either from locating the bundled gem or from the
   * install call.
   */
  public static boolean installBundledRCov(final Sdk sdk, final Module module) {
    final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
    try {
      final List<GemDependency> rcovDependencies = findBundledGemsToInstall("Bundled RCov gem not found", RCOV_GEM_PATTERN);
      // Installs locally unless the SDK is JRuby; the task is modal and refreshes, so install
      // errors are shown through showInstallErrorsLater.
      installGemsRequirements(sdk, module, rcovDependencies, !JRubySdkUtil.isJRubySDK(sdk), false, false, true, null, errors);
    }
    catch (ExecutionException e) {
      // A missing bundled gem is reported under an any-version "rcov" key and shown at once.
      errors.put(GemDependency.any("rcov"), e.getMessage());
      GemUiUtil.showInstallErrors(module.getProject(), errors);
    }
    return errors.isEmpty();
  }

  /**
   * Yields one any-version dependency per pattern, in pattern order, each naming a file path under
   * the bundled rb/gems directory; one missing match fails the whole call.
   */
  public static List<GemDependency> findBundledGemsToInstall(final String messageOnError, final Pattern... patterns) throws ExecutionException {
    final String gemsPath = RubyUtil.getScriptFullPath("rb/gems");
    if (gemsPath == null) {
      // The bundled scripts directory could not be located.
      throw new ExecutionException(RBundle.message("gems.gem.installing.failed") + ". " + messageOnError);
    }
    final File gemsDir = new File(gemsPath);
    final List<String> gemPaths = ContainerUtil.map(patterns, new NullableFunction<Pattern, String>() {
      @Nullable
      public String fun(Pattern pattern) {
        return findBundledDebugGem(gemsDir, pattern);
      }
    });
    final ArrayList<GemDependency> deps = new ArrayList<GemDependency>();
    for (String gemPath : gemPaths) {
      if (gemPath == null) {
          throw new ExecutionException(RBundle.message("gems.gem.installing.failed") + ". " + messageOnError);
      }
      deps.add(GemDependency.any(gemPath));
    }
    return deps;
  }

  /**
   * Returns the path of the first directory entry whose whole name matches the pattern, in
   * listFiles order, or null if none matches or the directory cannot be listed.
   */
  @Nullable
  public static String findBundledDebugGem(final File root, final Pattern pattern) {
    final File[] files = root.listFiles();
    // listFiles returns null when root is not a directory or cannot be read.
    if (files == null) return null;
    for (File file : files) {
      final String name = file.getName();
      final Matcher matcher = pattern.matcher(name);
      if (matcher.matches()) {
        return file.getPath();
      }
    }
    return null;
  }

  /**
   * Installs each dependency not already present, using a gem list read once before the loop, then
   * refreshes the SDK's gem list.
   */
  private static void installMissingGems(@Nullable final Module module, @NotNull final Sdk sdk, @NotNull final Collection<GemDependency> gemsToInstall,
                                         final boolean installLocally, final boolean userInstall, @NotNull final Map<GemDependency, String> errorHolder) {
    final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
    final Collection<GemInfo> installedGems = GemManager.getInstance().getAllGems(sdk);

    boolean cancelled = false;
    for (GemDependency gemDependency : gemsToInstall) {
      // After a cancel, every remaining dependency is recorded as "Cancelled" without attempting
      // an install; for example with [a, b, c], if b's install returns (false, "Cancelled"), c
      // also gets "Cancelled".
      if (cancelled) {
        errorHolder.put(gemDependency, "Cancelled");
        continue;
      }
      if (GemSearchUtil.findGem(installedGems, gemDependency) == null) {
        Pair<Boolean, String> result = GemRunner.install(module, sdk, gemDependency, gemDependency.getUrl(), installLocally, userInstall);
        LOG.info("Installed gem: "+gemDependency.getDescription());
        if (!result.first) {
          errorHolder.put(gemDependency, result.second);
          cancelled = "Cancelled".equals(result.second);
        }
      }
      // User cancellation of the progress indicator also stops further installs from the next
      // dependency on.
      cancelled |= progressIndicator.isCanceled();
    }
    // Runs even after a cancel, so the remote copy and cached gem list reflect whatever was
    // installed.
    RubyRemoteInterpreterManager.getInstance().updateGemsCopy(sdk, module);
    GemManager.getInstance().refresh(sdk);
  }


  /**
   * Case-sensitive suffix test; "foo.gem" is raw, "foo.GEM" is not.
   */
  public static boolean isRawGem(String name) {
    return name.endsWith(".gem");
  }

  public static void installGemsRequirements(final @NotNull Sdk sdk, final @Nullable Module module, final @NotNull Collection<GemDependency> gemsToInstall,
                                             final boolean installLocally, final boolean userInstall, final boolean background, final boolean refreshGems,
                                             @Nullable final Runnable callBack, final @NotNull Map<GemDependency, String> errorHolder) {
    // Same as the main overload, with skipInstalledCheck false.
    installGemsRequirements(sdk, module, gemsToInstall, false, installLocally, userInstall, background, refreshGems, callBack, errorHolder);
  }

  /**
   * Runs the request as one task. Dependencies taken from a path and gems already installed
   * are skipped, plain gems are installed directly, and the rest are resolved against the remote
   * repositories inside the task's progress.
   */
  public static void installGemsRequirements(final @NotNull Sdk sdk, final @Nullable Module module, final @NotNull Collection<GemDependency> gemsToInstall,
                                             final boolean skipInstalledCheck,final boolean installLocally, final boolean userInstall, final boolean background, final boolean refreshGems,
                                             @Nullable final Runnable callBack, final @NotNull Map<GemDependency, String> errorHolder) {
    // With skipInstalledCheck the list is empty, so no dependency is skipped as already installed.
    final Collection<GemInfo> installedGems = skipInstalledCheck ? Collections.<GemInfo>emptyList() : GemManager.getInstance().getAllGems(sdk);

    final Set<GemDependency> directGems = new HashSet<GemDependency>();
    // Iterates over an array copy of the caller's collection.
    final GemDependency[] dependencies = gemsToInstall.toArray(new GemDependency[gemsToInstall.size()]);

    final Set<GemDependency> gemsToInstallFromRemote = new HashSet<GemDependency>();

    for (GemDependency dependency : dependencies) {
      // Dependencies taken from a path are not installed here.
      if (dependency.isFromPath()) continue;

      final GemInfo alreadyInstalled = GemSearchUtil.findGem(installedGems, dependency);
      if (alreadyInstalled != null) continue;

      // A single-requirement dependency with a URL, or one whose name ends in ".gem", is installed
      // directly; for example "rcov-0.9.9-java.gem" goes direct, while a bare name with no URL
      // goes to the remote lookup.
      if (dependency.size() == 1 && (dependency.getUrl() != null || isRawGem(dependency.getName()))) {
        directGems.add(dependency); // it is a plain gem
      }
      else {
        gemsToInstallFromRemote.add(dependency);
      }
    }

    // A single task installs the direct gems and the remote ones, so the error map is written by
    // one thread and the errors and callback come after all installs. This task always runs,
    // even with no gems, because a non-null computable bypasses the empty check in runInstallTask.
    runInstallTask(sdk, module, directGems,
        createRemoteGemsComputable(module, sdk, gemsToInstallFromRemote, errorHolder),
        installLocally, userInstall, background, refreshGems, callBack, errorHolder);
  }

  /**
   * The returned runnable posts the reload to the event thread, so it can be used as an install
   * callback from any thread.
   */
  @NotNull
  public static Runnable createReloadRakeTasksAndGeneratorsCallBack(@NotNull final Module module, @NotNull final Sdk sdk) {
    return new Runnable() {
      public void run() {
        final Runnable reloadTasks = new Runnable() {
          public void run() {
            // The module may be disposed before the posted reload runs.
            if (module.isDisposed()) return;
            RakeTaskModuleCache.getInstance(module).reloadTasks(true, sdk);

            final RailsApp railsApp = RailsApp.fromModule(module);
            // Generators are reloaded only for modules that form a Rails app.
            if (railsApp != null) {
              GeneratorsModuleCache.getInstance(module).reloadGenerators(true, sdk);
            }
          }
        };
        ApplicationManager.getApplication().invokeLater(reloadTasks);
      }
    };
  }

  /**
   * The lookup is deferred until compute is called inside the install task, so slow repository
   * queries run under its progress.
   */
  private static Computable<Collection<GemDependency>> createRemoteGemsComputable(final Module module, final Sdk sdk,
      final Set<GemDependency> gemsToInstall, final Map<GemDependency, String> errorHolder) {
    return new Computable<Collection<GemDependency>>() {
      public Collection<GemDependency> compute() {
        // A set, so a gem found for two dependencies is installed only once.
        final Set<GemInfo> gems_to_install = new HashSet<GemInfo>();
        final String[] repositories = DefaultRepositories.getAllRepositories(sdk);
        for (GemDependency dependency : gemsToInstall) {
          tryToFindRemoteGem(module, sdk, dependency, repositories, gems_to_install, errorHolder);
        }
        return ContainerUtil.map(gems_to_install, new Function<GemInfo, GemDependency>() {
          public GemDependency fun(GemInfo info) {
            return info.asDependency();
          }
        });
      }
    };
  }

  /**
   * Queries the repositories in order and adds the first matching gem found; errors are keyed by
   * an any-version dependency on the name, not by the original dependency.
   */
  private static void tryToFindRemoteGem(final Module module, final Sdk sdk, final GemDependency dependency,
                                         final String[] repositories, final Set<GemInfo> gemsToInstall,
                                         @NotNull final Map<GemDependency, String> errorHolder) {
    for (final String repo : repositories) {
      final GemDependency anyVersionDependency = GemDependency.any(dependency.getName());

      final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
      // A cancel stops the search for this dependency and records it as "Cancelled".
      if (progressIndicator != null && progressIndicator.isCanceled()) {
        errorHolder.put(anyVersionDependency, "Cancelled");
        return;
      }

      final GemInfo gem = GemSearchUtil.findGem(queryRemoteGems(module, sdk, dependency, repo), dependency);
      if (gem != null) {
        LOG.debug("gem " + gem.getName() + " found in repo " + repo);
        gemsToInstall.add(gem);
        return;
      }

      // Compares by reference with the last array element, so the not-found error is recorded only
      // after the final repository also has no match; an empty repository list records nothing.
      if (repo == repositories[repositories.length - 1]) { // last repo
        errorHolder.put(anyVersionDependency, "No gem satisfying dependency found in remote gem repositories");
      }
    }
  }

  @Nullable
  private static Collection<GemInfo> queryRemoteGems(Module module, Sdk sdk, GemDependency dependency, String repository) {
    // Searches the repository by gem name only; the version match is done by findGem on the
    // results.
    return GemRunner.query(module, sdk, repository, new GemSearchRemoteParser(), dependency.getName());
  }

    /**
     * Matches file names such as "rcov-0.9.9-java.gem": a numeric first version part followed by
     * dot-separated parts, with a "-java.gem" suffix.
     */
    @NonNls
    private static final Pattern RCOV_GEM_PATTERN = Pattern.compile("rcov-([0-9]+(\\.[0-9A-z]+)*)-java.gem");

  private final static Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.GemInstallUtil");

}
