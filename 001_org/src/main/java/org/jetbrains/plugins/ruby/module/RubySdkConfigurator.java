/*
 * When a directory is opened as a project, picks a project SDK of the Ruby or JRuby type through
 * the platform's directory-project SDK setup. It then makes the first module inherit the project
 * SDK. The module fix runs second, so the SDK the module inherits is the one just configured.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public class RubySdkConfigurator implements DirectoryProjectConfigurator {

  @Override
  public void configureProject(final Project project, @NotNull final VirtualFile baseDir, final Ref<Module> moduleRef) {
    SdkConfigurationUtil.configureDirectoryProjectSdk(project, null, RubySdkType.getInstance(), JRubySdkType.getInstance());
    fixModuleSdkIfNecessary(project);
  }

  private static void fixModuleSdkIfNecessary(@NotNull final Project project) {
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    // Only the first module is touched; a project with no modules is left as is.
    if (modules.length > 0) {
      final Module module = modules[0];
      // The module is switched to the inherited SDK only when it currently has its own, so modules
      // that already inherit are not modified.
      if (!ModuleRootManager.getInstance(module).isSdkInherited()) {
        ModuleRootModificationUtil.setSdkInherited(module);
      }
    }
  }
}
