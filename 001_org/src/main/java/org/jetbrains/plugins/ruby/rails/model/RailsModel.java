package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecModelTest;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * A model of the application: class Admin::User in app/models/admin/user.rb. Its qualified name
 * is "admin/user", its controller the one named in the plural, admin/users.
 */
public class RailsModel extends RailsClassItem {
  /**
   * The callbacks of the model life cycle, declared with a block or with method names.
   */
  @NonNls public static final Set<String> CALLBACKS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
    "after_initialize", "after_find", "after_touch",
    "before_validation", "after_validation",
    "before_save", "around_save", "after_save",
    "before_create", "around_create", "after_create",
    "before_update", "around_update", "after_update",
    "before_destroy", "around_destroy", "after_destroy",
    "after_commit", "after_rollback")));
  @NonNls private static final String RB_EXTENSION = ".rb";

  protected RailsModel(@NotNull final Module module, @NotNull final RClass aClass) {
    super(module, aClass);
  }

  /**
   * A class whose file sits at the path its qualified name gives under the models folder.
   */
  @Nullable
  public static RailsModel fromClass(@Nullable final RClass rClass) {
    final RailsApp app = rClass != null ? RailsApp.fromPsiElement(rClass) : null;
    return app != null && checkPathMatchesQualifiedName(rClass, app.getModelsRoot()) ? new RailsModel(app.getModule(), rClass) : null;
  }

  /**
   * The model class declared in a Ruby file under the models folder.
   */
  @Nullable
  public static RailsModel fromFile(@Nullable final Module module, @Nullable final VirtualFile file) {
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile modelsRoot = app != null ? app.getModelsRoot() : null;
    if (file == null || modelsRoot == null || !file.getName().endsWith(RB_EXTENSION) || !VfsUtilCore.isAncestor(modelsRoot, file, true)) {
      return null;
    }
    final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
    if (!(psiFile instanceof RFile)) return null;
    for (RClass rClass : RailsController.getClasses((RFile) psiFile)) {
      if (checkPathMatchesQualifiedName(rClass, modelsRoot)) return new RailsModel(module, rClass);
    }
    return null;
  }

  /**
   * The class name: "User".
   */
  public String getName() {
    return myClass.getName();
  }

  /**
   * "admin/user" for app/models/admin/user.rb.
   */
  @Nullable
  public String getQualifiedName() {
    final VirtualFile file = getFile();
    final VirtualFile modelsRoot = getApp().getModelsRoot();
    if (file == null || modelsRoot == null || !VfsUtilCore.isAncestor(modelsRoot, file, true)) return null;
    final String path = VfsUtilCore.getRelativePath(file, modelsRoot, '/');
    return path.substring(0, path.length() - RB_EXTENSION.length());
  }

  /**
   * The controller of the model in the plural: admin/users for admin/user.
   */
  @Nullable
  public RailsController getController() {
    final String qualifiedName = getQualifiedName();
    final String plural = qualifiedName != null ? InflectorService.getInstance(myModule).pluralize(qualifiedName) : null;
    return plural != null ? RailsController.fromQualifiedName(myModule, plural) : null;
  }

  /**
   * UserTest in test/unit/user_test.rb.
   */
  @Nullable
  public RClass getUnitTestClass() {
    final VirtualFile file = getFile();
    return file != null ? getTestClass(getApp().getUnitTestsRoot(), getApp().getModelsRoot(), file.getNameWithoutExtension(), getName()) : null;
  }

  /**
   * The fixtures of the model's table: test/fixtures/users.yml.
   */
  @Nullable
  public VirtualFile getFixtureUnitTestFile() {
    final VirtualFile testsRoot = getApp().getUTestsRoot();
    final VirtualFile fixtures = testsRoot != null ? testsRoot.findChild("fixtures") : null;
    final String qualifiedName = getQualifiedName();
    final String table = qualifiedName != null ? InflectorService.getInstance(myModule).pluralize(qualifiedName) : null;
    return fixtures != null && table != null ? fixtures.findFileByRelativePath(table + ".yml") : null;
  }

  /**
   * spec/models/admin/user_spec.rb.
   */
  @Nullable
  public RailsRSpecModelTest getSpecTest() {
    final VirtualFile specRoot = getApp().getSpecTestsModelsRoot();
    final String qualifiedName = getQualifiedName();
    return specRoot != null && qualifiedName != null
           ? RailsRSpecModelTest.fromFile(specRoot.findFileByRelativePath(qualifiedName + "_spec.rb"), myModule) : null;
  }
}
