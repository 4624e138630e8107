/*
 * Links a functional test file back to the controller it tests, and through that controller to its
 * model and helper. controllerBy first makes sure the file belongs to a module whose Rails app has
 * a functional tests root containing the file. It then derives the controller's qualified name
 * from the file's path and name below that root. The model and helper lookups reuse controllerBy,
 * so they return null in exactly the same cases.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class NavigateFromFunctionalTestProvider extends RailsNavigateFromProvider {
  @NonNls public static final String CONTROLLER_TEST_SUFFIX = "_controller_test";

  // Maps "<dir>/foo_controller_test" under the tests root to the controller "<dir>/foo".
  @Nullable
  public static RailsController getControllerForFunctionalTest(final VirtualFile file, final RailsApp railsApp, final VirtualFile testsRoot) {
    final Module module;
    // This is the parent directory relative to the tests root, using '/' separators. It is empty
    // when the file sits directly in the root.
    final String relativePath = VfsUtilCore.getRelativePath(file.getParent(), testsRoot, '/');
    final String filename = file.getNameWithoutExtension();
    if (filename.endsWith(CONTROLLER_TEST_SUFFIX)) {
      // For example, admin/users_controller_test.rb gives the filename "users_controller_test",
      // the prefix "users" and the relative path "admin".
      final String controllerFilePrefix = filename.substring(0, filename.length() - CONTROLLER_TEST_SUFFIX.length());

      module = railsApp.getModule();
      final String qualifiedName;
      // Without this branch, a test in the root itself would get a leading '/' in its qualified
      // name.
      if (StringUtil.isEmpty(relativePath)) {
        qualifiedName = controllerFilePrefix;
      } else {
        qualifiedName = relativePath + '/' + controllerFilePrefix;
      }
      // Continuing the example, the lookup uses "admin/users".
      return RailsController.fromQualifiedName(module, qualifiedName);
    }
    // A file whose name lacks the suffix resolves to no controller.
    return null;
  }

  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    final VirtualFile file = psiFile.getVirtualFile();
    // In-memory files without a virtual file, and files outside any module, cannot be mapped.
    if (file == null) return null;
    final Module module = ModuleUtil.findModuleForPsiElement(psiFile);
    if (module == null) return null;

    final RailsApp railsApp = RailsApp.fromModule(module);
    final VirtualFile testsRoot = railsApp != null ? railsApp.getFunctionalTestsRoot() : null;
    // A module that is not a Rails app has no tests root and stops here. A file outside the root
    // also stops here, so the path computation only ever runs on descendants.
    if (testsRoot == null || !VfsUtil.isAncestor(testsRoot, file, false)) return null;

    return getControllerForFunctionalTest(file, railsApp, testsRoot);
  }

  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = controllerBy(psiFile);
    return controller != null ? controller.getModel() : null;
  }

  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = controllerBy(psiFile);
    return controller != null ? controller.getHelper() : null;
  }
}
