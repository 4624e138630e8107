/*
 * Per-module service that links the module's recorded gem requirements to the GemInfrastructure
 * extension that applies to it. Every call looks the infrastructure up again: the first registered
 * extension whose isApplicable accepts the module wins, with GemInfrastructure.DEFAULT as the
 * fallback. updateModuleGemset installs the requirements missing from the module's Ruby SDK and
 * then updates the module's gemset. getModuleRequiredGems resolves the current requirements
 * against a given collection of SDK gems.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.gem.util.GemDependencyResolver;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class ModuleGemInfrastructure {
  @NotNull
  private final Module module;
  private final GemRequirementsHolder requirementsHolder;

  public ModuleGemInfrastructure(@NotNull Module module, GemRequirementsHolder requirementsHolder) {
    this.module = module;
    this.requirementsHolder = requirementsHolder;
  }

  public GemDependencyResolver getDependencyResolver(Collection<GemInfo> sdkGems, Set<GemDependency> moduleDependencies) {
    return getInfrastructure().getDependencyResolver(module, sdkGems, moduleDependencies);
  }

  @Nullable
  public Boolean hasMissingGems(Sdk sdk) {
    return hasMissingGems(sdk, false);
  }

  @Nullable
  public Boolean hasMissingGems(Sdk sdk, boolean refresh) {
    return getInfrastructure().hasMissingGems(sdk, module, refresh);
  }

  /**
   * With an SDK, runInstall is called and given thenRunnable even when nothing is missing. Without
   * an SDK, an error is shown only if something is missing, and thenRunnable runs at once. The
   * missing list is computed before the SDK null check.
   */
  private void installMissingGems(final Sdk sdk, final Runnable thenRunnable) {
    Set<GemDependency> dependencies = requirementsHolder.getRequirements();
    Collection<GemDependency> missingDependencies = GemUtil.getMissingDependencies(sdk, module, dependencies);
    if (sdk != null) {
      getInfrastructure().runInstall(module, sdk, missingDependencies, thenRunnable);
    }
    else {
      if (!missingDependencies.isEmpty()) {
        GemUiUtil.showNoSdkInstallError(module.getProject());
      }
      thenRunnable.run();
    }
  }

  public void updateModuleGemset() {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    // The disposal check matters because this callback may run after a background install, when
    // the module could be gone.
    installMissingGems(sdk, new Runnable() {
      @Override
      public void run() {
        if(module.isDisposed()) {
          return;
        }

        GemManager.updateGemset(module);
      }
    });
  }

  public static ModuleGemInfrastructure getInstance(Module module) {
    return ModuleServiceManager.getService(module, ModuleGemInfrastructure.class);
  }

  /**
   * Extension order decides the result: the first applicable extension is returned, and DEFAULT is
   * used when none applies.
   */
  private GemInfrastructure getInfrastructure() {
    for (GemInfrastructure gemInfrastructure : GemInfrastructure.EP_NAME.getExtensions()) {
      if (gemInfrastructure.isApplicable(module)) {
        return gemInfrastructure;
      }
    }
    return GemInfrastructure.DEFAULT;
  }

  @NotNull
  public Set<GemInfo> getModuleRequiredGems(@NotNull Collection<GemInfo> sdkGems) {
    // Resolves against a snapshot of the holder's requirements taken at the time of the call.
    GemDependencyResolver dependencyResolver = getDependencyResolver(sdkGems, requirementsHolder.getRequirements());
    final Set<GemInfo> resolved = dependencyResolver.resolveDependencies();
    return resolved;
  }

  @Nullable
  public String getMissingGemMessage() {
    return getInfrastructure().getMissingGemMessage(module);
  }
}
