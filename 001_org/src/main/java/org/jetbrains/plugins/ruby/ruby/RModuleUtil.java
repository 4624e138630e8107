package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;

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

  /**
   * Whether the module is a Ruby one: one with Ruby support.
   */
  public boolean isRubyModule(@Nullable final Module module) {
    return hasRubySupport(module);
  }

  /**
   * The first of the project's modules with Ruby support, if any.
   */
  @Nullable
  public Module getModuleWithRubySupport(@NotNull final Project project) {
    final Module[] modules = getAllModulesWithRubySupport(project);
    return modules.length > 0 ? modules[0] : null;
  }

  /**
   * The module's first content root, if it has one.
   */
  @Nullable
  public VirtualFile getFirstContentRoot(@NotNull final Module module) {
    final VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    return roots.length > 0 ? roots[0] : null;
  }

  /**
   * The language level of the module's Ruby SDK: the one chosen for it, else the one its version gives; DEFAULT
   * without a Ruby SDK.
   */
  @NotNull
  public LanguageLevel getLanguageLevelByModule(@NotNull final Module module) {
    final Sdk sdk = findRubySdkForModule(module);
    return sdk != null ? RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) : LanguageLevel.DEFAULT;
  }

  /**
   * The module's Ruby settings.
   */
  @Nullable
  public RSupportPerModuleSettings getRubyModuleSettings(@NotNull final Module module) {
    return RSupportPerModuleSettings.getInstance(module);
  }

  @NotNull
  public Project getProject(@NotNull final Module module) {
    return module.getProject();
  }

  /**
   * The module gets the SDK as its own.
   */
  public void changeModuleSdk(@Nullable final Sdk sdk, @NotNull final Module module) {
    final ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
    model.setSdk(sdk);
    model.commit();
  }
}
