/*
 * Helpers for setting up a gem project: creating bin and test directories under a root, and
 * installing the bundler gem through a dialog. installBundler reuses a given pair of bundler gem
 * and version list when it has a gem. Otherwise it queries the available bundler gems in a
 * cancelable modal task, orders them newest first and builds the pair from them. It then shows a
 * quick-install dialog and, on confirmation, installs the chosen bundler version and reports any
 * errors. Callers get the pair back so they can pass it in next time and skip the query.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.gem.actions.QuickInstallGemDialog;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemProjectUtil {
  public static final String BIN = "bin";
  public static final String TEST = "test";
  public static final String LIB = "lib";

  private GemProjectUtil() {
  }

  /**
   * Creates bin folder under root in filesystem
   *
   * @return if created
   */
  public static boolean createBinDirectory(@NotNull final VirtualFile root, final boolean doCreate) {
    return createDirectoryIfRequired(root, BIN, doCreate);
  }

  /**
   * Creates test folder under root in filesystem
   *
   * @return if created
   */
  public static boolean createTestDirectory(@NotNull final VirtualFile root, final boolean doCreate) {
    return createDirectoryIfRequired(root, TEST, doCreate);
  }

  /**
   * Returns false without touching the disk when doCreate is false; otherwise returns
   * FileUtil.createDirectory's result for the named child of the root path, e.g. root /p with BIN
   * gives /p/bin.
   */
  private static boolean createDirectoryIfRequired(@NotNull final VirtualFile root, @NotNull final String name, boolean doCreate) {
    if (!doCreate) return false;
    String rootPath = root.getPath();
    return FileUtil.createDirectory(new File(rootPath, name));
  }

  /**
   * Show dialog to install bundler gem package
   * @param sdk sdk for bundler installation
   * @return If install process was canceled or no bundler gem was found returns input pair, otherwise returns new pair
   * with bundler gem and its available versions
   */
  @Nullable
  public static Pair<GemInfo, List<String>> installBundler(
      @NotNull final Sdk sdk,
      @Nullable final Module module,
      @Nullable Pair<GemInfo, List<String>> bundlerPair)  {

    final Project project = RModuleUtil.getInstance().getProject(module);
    final Map<GemDependency, String> installErrors = new HashMap<GemDependency, String>();
    // A Ref lets onCancel, which runs inside the anonymous task, report back to this method after
    // the modal run returns.
    final Ref<Boolean> isCanceled = Ref.create(false);

    GemInfo bundler;
    List<String> dependencies;

    if (bundlerPair != null && bundlerPair.first != null) {
      bundler = bundlerPair.first;
      dependencies = bundlerPair.second;
    } else {
      // Reversing GemComparator puts the highest version first, so iterator().next() later yields
      // the newest bundler; the TreeSet also drops gems the comparator ranks equal.
      final Set<GemInfo> bundlerGems = new TreeSet<GemInfo>(Collections.reverseOrder(new GemComparator()));

      ProgressManager.getInstance().run(new Task.Modal(project, RBundle.message("gem.download.bundler.gem"), true) {
        public void run(@NotNull final ProgressIndicator indicator) {
          // The cancel callback polls the current progress indicator, so cancelling the modal task
          // also stops the "bundler" query.
          final Collection<GemInfo> bundlerGemsFound = GemRunner.query(module, sdk, null, new Function<Object, Boolean>() {
            @Override
            public Boolean fun(Object o) {
              final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
              return progressIndicator != null && progressIndicator.isCanceled();
            }
          }, "bundler");
          bundlerGems.addAll(bundlerGemsFound);
        }

        public void onCancel() {
          isCanceled.set(true);
        }
      });

      // When the task is cancelled, or when nothing is found, the input pair is returned unchanged
      // and may be null.
      if (isCanceled.get()) return bundlerPair;

      if (bundlerGems.isEmpty()) {
        Messages.showErrorDialog(project, RBundle.message("gem.download.bundler.error"), RBundle.message("gems.gem.installing.failed"));
        return bundlerPair;
      }
      // The version list keeps the same newest-first order, e.g. found gems 2.1 and 1.17 give
      // ["2.1", "1.17"], and bundler becomes the 2.1 gem.
      dependencies = ContainerUtil.map(bundlerGems, new Function<GemInfo, String>() {
        public String fun(GemInfo gemInfo) {
          return gemInfo.getVersion();
        }
      });
      bundler = bundlerGems.iterator().next();
      // The freshly built pair is returned even if the dialog below is dismissed, so the query
      // result is not lost.
      bundlerPair = Pair.create(bundler, dependencies);
    }

    QuickInstallGemDialog dialog = new QuickInstallGemDialog(project, bundler, dependencies);

    final boolean ok = dialog.showAndGet();
    if (ok) {
      // The dialog's chosen version becomes a bundler dependency; if GemDependency.create returns
      // null, nothing is installed.
      final GemDependency dependency = GemDependency.create("bundler", dialog.getVersion());
      if (dependency != null) {
        // Failures are recorded per dependency in installErrors, which showInstallErrors then
        // reports to the user.
        GemInstallUtil.installGemsDependencies(sdk, null, Collections.singleton(dependency),
                                               dialog.installDependencies(),
                                               dialog.generateDocs(),
                                               installErrors);
      }
      GemUiUtil.showInstallErrors(project, installErrors);
    }
    return bundlerPair;
  }

  }
