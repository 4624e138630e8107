/*
 * Abstract extension point that lets plugins customise how a module's gems are resolved, checked
 * for missing entries and installed. Implementations are registered under EP_NAME and chosen per
 * module by isApplicable. The base behaviour resolves with DefaultGemDependencyResolver, reports
 * null for missing gems, installs in the background and returns a generic message. DEFAULT accepts
 * every module and serves as the fallback.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.util.DefaultGemDependencyResolver;
import org.jetbrains.plugins.ruby.gem.util.GemDependencyResolver;

public abstract class GemInfrastructure {
  static ExtensionPointName<GemInfrastructure> EP_NAME =
      ExtensionPointName.create("org.jetbrains.plugins.ruby.gem.module.gemInfrastructure");

  public static final GemInfrastructure DEFAULT = new Default();

  public abstract boolean isApplicable(Module module);

  public GemDependencyResolver getDependencyResolver(@NotNull Module module, Collection<GemInfo> sdkGems, Set<GemDependency> moduleDependencies) {
    return new DefaultGemDependencyResolver(sdkGems, moduleDependencies);
  }

  /**
   * The base returns null, leaving the answer unknown; an override can return a definite TRUE or
   * FALSE.
   */
  @Nullable
  public Boolean hasMissingGems(Sdk sdk, Module module, boolean refresh) {
    return null;
  }

  protected void runInstall(final Module module, final Sdk sdk, Collection<GemDependency> dependencies, Runnable thenRunnable) {
    // A fresh error map is passed, and this method keeps no reference to it, so per-gem install
    // errors are not returned to the caller.
    GemInstallUtil.installAndAddGemsInBackground(sdk, module, dependencies, true, false, thenRunnable, new HashMap<GemDependency, String>());
  }

  public String getMissingGemMessage(Module module) {
    return RBundle.message("gems.not.activated");
  }

  private static class Default extends GemInfrastructure {
    @Override
    public boolean isApplicable(Module module) {
      return true;
    }
  }
}
