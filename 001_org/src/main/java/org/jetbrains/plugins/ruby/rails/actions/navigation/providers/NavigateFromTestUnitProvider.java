/*
 * Maps a unit test file back to the model or helper it tests, and from there to a controller.
 * First, byMode requires a virtual file, a module, a Rails app, and a location under the app's
 * unit tests root. It then dispatches on Mode to static lookups. Those lookups strip the _test
 * suffix, keep the test's directory relative to its test root, and look the .rb path up under the
 * models or helpers root. Each call repeats the file-system walk.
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
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;

public class NavigateFromTestUnitProvider extends RailsNavigateFromProvider {
  /**
   * Only MODEL and HELPER are resolved by byMode; every other constant leads to null.
   */
  public static enum Mode {
    CONTROLLER, HELPER, MODEL, VIEW, LAYOUT
  }

  @NonNls public final static String TEST_SUFFIX = "_test";

  public static @Nullable VirtualFile getSubjForUnitTest(final VirtualFile testFile, @NotNull final VirtualFile testsRoot,
                                               @NotNull final VirtualFile subjRoot) {
    // A null or empty relative path, as for a test directly under testsRoot, makes the subject
    // path just the file name.
    final String testDirName = VfsUtilCore.getRelativePath(testFile.getParent(), testsRoot, '/');
    final String nameWithoutExt = testFile.getNameWithoutExtension();

    if (nameWithoutExt.endsWith(TEST_SUFFIX)) {
      // For example, admin/User_test.rb gives User, lowered to user.rb, so admin/user.rb is looked
      // up under subjRoot. Only case changes; no underscores are inserted. Names without the exact
      // _test ending give null.
      String singularizeClassName = nameWithoutExt.substring(0, nameWithoutExt.length() - TEST_SUFFIX.length());
      singularizeClassName = singularizeClassName.toLowerCase() + ".rb";
      String result = StringUtil.isEmpty(testDirName)
                      ? singularizeClassName :
                      testDirName + '/' + singularizeClassName;
      return subjRoot.findFileByRelativePath(result);
    }
    return null;
  }

  public static @Nullable RailsModel getModelForUnitTest(final VirtualFile testFile, final RailsApp app, final VirtualFile testsRoot) {
    final VirtualFile modelsRoot = app.getModelsRoot();
    if (modelsRoot != null) {
      final VirtualFile modelFile = getSubjForUnitTest(testFile, testsRoot, modelsRoot);
      return modelFile != null ? RailsModel.fromFile(app.getModule(), modelFile) : null;
    }
    return null;
  }

  public static @Nullable RailsHelper getHelperForUnitTest(final VirtualFile testFile, final RailsApp app,
                                                           final VirtualFile testsRoot) {
    final VirtualFile helpersRoot = app.getHelpersRoot();
    // Paths are taken relative to the helpers subfolder of the tests root. So
    // helpers/admin/foo_helper_test.rb maps to admin/foo_helper.rb under the helpers root.
    final VirtualFile testHelpersDir = testsRoot != null ? testsRoot.findChild("helpers") : null;
    if (helpersRoot == null || testHelpersDir == null) return null;

    final VirtualFile helperFile = getSubjForUnitTest(testFile, testHelpersDir, helpersRoot);
    return helperFile != null ? RailsHelper.fromFile(app.getModule(), helperFile) : null;
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    return (RailsModel)byMode(psiFile, Mode.MODEL);
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    return (RailsHelper)byMode(psiFile, Mode.HELPER);
  }

  public RailsController unitTestController(@NotNull final PsiFile psiFile) {
    // A helper match wins; the model is tried only when no helper is found.
    final RailsHelper helper = helperBy(psiFile);
    if (helper != null) return helper.getController();
    final RailsModel model = modelBy(psiFile);
    if (model != null) return model.getController();
    return null;
  }

  private static @Nullable Object byMode(@NotNull final PsiFile psiFile, final Mode mode) {
    final VirtualFile testFile = psiFile.getVirtualFile();
    if (testFile == null) return null;

    final Module module = ModuleUtil.findModuleForPsiElement(psiFile);
    if (module == null) return null;

    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile testsRoot = app != null ? app.getUnitTestsRoot() : null;
    // Files outside the unit tests root are ignored; false lets the root itself count.
    if (testsRoot == null || !VfsUtil.isAncestor(testsRoot, testFile, false)) return null;

    switch (mode) {
      case MODEL:
        return getModelForUnitTest(testFile, app, testsRoot);
      case HELPER:
        return getHelperForUnitTest(testFile, app, testsRoot);
    }
    return null;
  }

  @Override
  public RailsViewOwner controllerBy(@NotNull PsiFile psiFile) {
    return unitTestController(psiFile);
  }
}
