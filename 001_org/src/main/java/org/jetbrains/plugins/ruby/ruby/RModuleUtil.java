package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Answers which modules have Ruby support: a module has it when its SDK is a Ruby interpreter.
 */
public class RModuleUtil {
  @NonNls public static final String RUBY_MODULE_TYPE_ID = "RUBY_MODULE";

  public static RModuleUtil getInstance() {
    return ServiceManager.getService(RModuleUtil.class);
  }

  /**
   * The module's SDK if it is a Ruby one, else null.
   */
  @Nullable
  public Sdk findRubySdkForModule(@Nullable final Module module) {
    if (module == null || module.isDisposed()) return null;
    final ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
    final Sdk sdk = rootManager != null ? rootManager.getSdk() : null;
    return RubySdkType.isRubySdk(sdk) ? sdk : null;
  }

  public boolean hasRubySupport(@Nullable final Module module) {
    return findRubySdkForModule(module) != null;
  }

  /**
   * The project's modules with Ruby support, in the module manager's order.
   */
  @NotNull
  public Module[] getAllModulesWithRubySupport(@NotNull final Project project) {
    final List<Module> result = new ArrayList<Module>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (hasRubySupport(module)) {
        result.add(module);
      }
    }
    return result.toArray(new Module[result.size()]);
  }

  /**
   * The module an action was invoked in.
   */
  @Nullable
  public Module getModule(@NotNull final DataContext dataContext) {
    return LangDataKeys.MODULE.getData(dataContext);
  }

  /**
   * Whether modules of the type are Ruby modules.
   */
  public boolean isRubyModuleType(@Nullable final ModuleType moduleType) {
    return moduleType != null && RUBY_MODULE_TYPE_ID.equals(moduleType.getId());
  }
}
