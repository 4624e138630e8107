/*
 * Offers a quick fix that runs bundle install for a module, and first installs the bundler gem
 * into the module's Ruby SDK when that SDK lacks it. applyFix looks up the SDK and the bundler
 * gem. It then builds a runnable that calls BundlerUtil.run unless the module has been disposed.
 * That runnable either runs at once or is handed to a background gem install as its completion
 * step. An error recorded for bundler in the shared error map is rethrown as an unchecked
 * exception from a later event-queue task.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.ExceptionUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RunBundlerInstallQuickFix implements LocalQuickFix {
  /**
   * The module whose SDK is searched and whose bundle is installed; the runnable checks that it is
   * not disposed before using it.
   */
  final Module module;

  public RunBundlerInstallQuickFix(Module module) {
    this.module = module;
  }

  @Override
  @NotNull
  public String getName() {
    return RBundle.message("gems.inspection.install.using.bundler");
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return RBundle.message("gems.gems");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    installBundlerIfMissing();
  }

  private void installBundlerIfMissing() {
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    GemInfo bundler = GemSearchUtil.findGem(sdk, "bundler");
    // The disposal check matters because this runnable may be run as the completion step of a
    // background install, when the module could already be gone.
    final Runnable bundleInstallRunnable = new Runnable() {
      @Override
      public void run() {
        if(module.isDisposed()) {
          return;
        }

        BundlerUtil.run(module);
      }
    };

    // An install happens only when an SDK exists and has no bundler gem; a null SDK falls to the
    // else branch and runs bundler directly.
    if(bundler == null && sdk != null) {
      // bundler itself is missing: install it first, then run bundle install
      final Map<GemDependency, String> errorsMap = new HashMap<GemDependency, String>();
      GemInstallUtil.installAndAddGemsInBackground(sdk, module, Collections.singletonList(GemDependency.any("bundler")),
                                                   true, false, new Runnable() {
            @Override
            public void run() {
              bundleInstallRunnable.run();
            }
          }, errorsMap
      );

      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          // A HashMap lookup with a freshly built key only finds the entry if
          // GemDependency.any("bundler") instances compare equal.
          final String error = errorsMap.get(GemDependency.any("bundler"));
          if(error != null) {
            ExceptionUtil.rethrowAllAsUnchecked(new Exception(error));
          }
        }
      });
    }
    else {
      bundleInstallRunnable.run();
    }
  }
}
