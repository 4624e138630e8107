/*
 * Offers to install a missing gem dependency for a module's SDK as an IDE quick fix. The fix name
 * includes the gem's source URL when the dependency has one. `applyFix` starts a background
 * install of that single dependency. A completion callback refreshes the module's gemset and
 * reloads rake tasks and generators. Failures are collected into a shared map, which a separately
 * scheduled UI task then shows to the user.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;

public class InstallGemQuickFix implements LocalQuickFix {
    /**
     * Checked for null only in `applyFix`, where a null SDK shows an error instead of installing.
     */
    private final Sdk sdk;
    private final Module module;
    private final GemDependency gemDependency;

    public InstallGemQuickFix(Sdk sdk, Module module, GemDependency gemDependency) {
        this.sdk = sdk;
        this.module = module;
        this.gemDependency = gemDependency;
    }

    @NotNull
    public String getName() {
        // A null URL selects the plain install message; otherwise the URL is added to the text.
        String url = gemDependency.getUrl();
        String gemName = gemDependency.getName();
        if (url == null) {
            return RBundle.message("gems.inspection.try.to.install", gemName);
        } else {
            return RBundle.message("gems.inspection.try.to.install.from", gemName, url);
        }
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("gems.gems");
    }

    public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
        // Nothing is scheduled without an SDK, so neither the install nor the error display runs.
        if (sdk == null) {
            GemUiUtil.showNoSdkInstallError(project);
            return;
        }

        // The same map instance is passed to the installer and read by the UI task below, so the
        // two share its contents.
        final Map errors = new HashMap();

        GemInstallUtil.installAndAddGemsInBackground(
                sdk,
                module,
                Collections.singletonList(gemDependency),
                true,
                false,
                new Runnable() {
                    public void run() {
                        // The callback can run after the module is gone, and touching a disposed
                        // module's gemset is skipped.
                        if (module.isDisposed()) {
                            return;
                        }
                        // The gemset is refreshed before the reload callback is built and run, so
                        // the reload sees the updated gems.
                        GemManager.updateGemset(module);
                        GemInstallUtil.createReloadRakeTasksAndGeneratorsCallBack(module, sdk).run();
                    }
                },
                errors
        );

        // The error display is queued on the application's event thread through `invokeLater`
        // rather than called here.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
                GemUiUtil.showInstallErrors(project, errors);
            }
        });
    }
}
