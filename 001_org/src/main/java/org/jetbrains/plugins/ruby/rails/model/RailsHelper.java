/*
 * Wraps a helper module found in a Ruby file under the application's helpers folder, together with
 * the slash-separated qualified name given by the file's folder and name. Instances come only from
 * the two fromFile factories: the PsiFile one resolves the original virtual file and its module,
 * then hands off to the Module/VirtualFile one, which checks the path, parses the file and picks
 * one module. The qualified name is fixed at construction and drives the lookups of the controller
 * and the spec file. The file and PSI file are read from the module's containing file each time.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecHelperTest;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A helper: module Admin::UsersHelper in app/helpers/admin/users_helper.rb, the helper of the
 * admin/users controller.
 */
public class RailsHelper extends RailsFileBasedItem {
  /**
   * The module chosen by fromFile; getFile and getPsiFile derive from its containing file.
   */
  @NotNull private final RModule myRModule;
  /**
   * Computed once from folder and file URLs, so later lookups need no path arithmetic.
   */
  @NotNull private final String myQualifiedName;

  private RailsHelper(@NotNull final Module module, @NotNull final RModule rModule, @NotNull final String qualifiedName) {
    super(module);
    myRModule = rModule;
    myQualifiedName = qualifiedName;
  }

  @Nullable
  public static RailsHelper fromFile(@Nullable final PsiFile file) {
    if (file == null) return null;
    // Works on the original virtual file, so the lookup runs on the real file when the PSI file is
    // a copy.
    final VirtualFile virtualFile = RailsFileItem.getOriginalVirtualFile(file);
    return virtualFile != null ? fromFile(ModuleUtilCore.findModuleForPsiElement(file), virtualFile) : null;
  }

  /**
   * The "...Helper" module of a "*_helper.rb" file under the helpers folder; the one named after
   * the file when there are several.
   */
  @Nullable
  public static RailsHelper fromFile(@Nullable final Module module, @Nullable final VirtualFile file) {
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile helpersRoot = app != null ? app.getHelpersRoot() : null;
    final VirtualFile folder = file != null ? file.getParent() : null;
    if (helpersRoot == null || folder == null) return null;
    // HelpersConventions decides from the folder URL, root URL and file name; null means the file
    // is no helper.
    final String qualifiedName = HelpersConventions.getHelperQualifiedName(folder.getUrl(), helpersRoot.getUrl(), file.getName());
    if (qualifiedName == null) return null;
    final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
    if (!(psiFile instanceof RFile)) return null;
    // Only a trailing "_helper" is stripped, so users_helper.rb gives "users", which is then
    // turned into the module name to prefer.
    final String expectedName = HelpersConventions.getHelperModuleNameByHelperName(file.getNameWithoutExtension().replaceAll("_helper$", ""));
    RModule found = null;
    // Keeps the first helper module unless a later one has the expected name, so in
    // users_helper.rb holding FooHelper then UsersHelper, UsersHelper is chosen. If none matches,
    // the first stays.
    for (RModule rModule : getHelperModules((RFile) psiFile)) {
      if (found == null || expectedName.equals(rModule.getName())) found = rModule;
    }
    // A file with no helper module gives null.
    return found != null ? new RailsHelper(module, found, qualifiedName) : null;
  }

  /**
   * The "...Helper" modules of the container at any depth of module nesting.
   */
  private static List<RModule> getHelperModules(@NotNull final RContainer container) {
    final List<RModule> result = new ArrayList<RModule>();
    for (RPsiStructureElement element : container.getStructureElements()) {
      // Only modules are searched: classes are not descended into, and a module is searched even
      // when its own name is no helper name.
      if (element instanceof RModule) {
        if (HelpersConventions.getHelperNameByModuleName(((RModule) element).getName()) != null) {
          result.add((RModule) element);
        }
        // Nested modules are added after their parent, so outer helpers come first in the list.
        result.addAll(getHelperModules((RModule) element));
      }
    }
    return result;
  }

  @NotNull
  public RModule getRModule() {
    return myRModule;
  }

  /**
   * "UsersHelper".
   */
  public String getModuleName() {
    return myRModule.getName();
  }

  /**
   * "admin/users" for app/helpers/admin/users_helper.rb.
   */
  @NotNull
  public String getQualifiedName() {
    return myQualifiedName;
  }

  @Override
  public VirtualFile getFile() {
    return myRModule.getContainingFile().getVirtualFile();
  }

  @Override
  public RFile getPsiFile() {
    // The cast holds because fromFile takes modules only from an RFile.
    return (RFile) myRModule.getContainingFile();
  }

  /**
   * The controller of the same qualified name.
   */
  @Nullable
  public RailsController getController() {
    // The reverse of the qualified name: "admin/users" resolves
    // app/controllers/admin/users_controller.rb.
    return RailsController.fromQualifiedName(myModule, myQualifiedName);
  }

  /**
   * UsersHelperTest in test/unit/helpers/users_helper_test.rb.
   */
  @Nullable
  public RClass getUnitTest() {
    final VirtualFile file = getFile();
    return file != null ? getTestClass(getApp().getUTestsHelpersRoot(), getApp().getHelpersRoot(), file.getNameWithoutExtension(), getModuleName()) : null;
  }

  /**
   * spec/helpers/admin/users_helper_spec.rb.
   */
  @Nullable
  public RailsRSpecHelperTest getSpecTest() {
    final VirtualFile specRoot = getApp().getSpecTestsHelpersRoot();
    // The qualified name plus "_helper_spec.rb" is resolved under the helpers spec root.
    return specRoot != null ? RailsRSpecHelperTest.fromFile(specRoot.findFileByRelativePath(myQualifiedName + "_helper_spec.rb"), myModule) : null;
  }
}
