package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecControllerTest;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A controller of the application: class Admin::UsersController in
 * app/controllers/admin/users_controller.rb, its views in app/views/admin/users, its helper in
 * app/helpers/admin/users_helper.rb. Its qualified name is "admin/users", its name "users".
 */
public class RailsController extends RailsViewOwner {
  @NonNls private static final String APPLICATION = "application";
  @NonNls private static final String RB_EXTENSION = ".rb";

  protected RailsController(@NotNull final Module module, @NotNull final RClass aClass) {
    super(module, aClass);
  }

  @Nullable
  public static RailsController fromClass(@Nullable final RClass rClass) {
    return rClass != null ? fromClass(rClass, RailsApp.fromPsiElement(rClass)) : null;
  }

  /**
   * A class named "...Controller" whose file sits at the path its qualified name gives under the
   * controllers folder; otherwise a controller of an installed gem, if any.
   */
  @Nullable
  public static RailsController fromClass(@Nullable final RClass rClass, @Nullable final RailsApp app) {
    if (rClass == null || app == null) return null;
    if (ControllersConventions.getControllerNameByClassName(rClass.getName()) != null &&
        checkPathMatchesQualifiedName(rClass, app.getControllersRoot())) {
      return new RailsController(app.getModule(), rClass);
    }
    return RailsExternalController.fromExternalClass(rClass, app);
  }

  @Nullable
  public static RailsController fromFile(@Nullable final PsiFile file) {
    if (file == null) return null;
    final VirtualFile virtualFile = RailsFileItem.getOriginalVirtualFile(file);
    return virtualFile != null ? fromFile(ModuleUtilCore.findModuleForPsiElement(file), virtualFile) : null;
  }

  /**
   * The controller class declared in a "*_controller.rb" file under the controllers folder.
   */
  @Nullable
  public static RailsController fromFile(@Nullable final Module module, @Nullable final VirtualFile file) {
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile controllersRoot = app != null ? app.getControllersRoot() : null;
    if (file == null || controllersRoot == null || ControllersConventions.getControllerNameByFileName(file.getName()) == null ||
        !VfsUtilCore.isAncestor(controllersRoot, file, true)) {
      return null;
    }
    final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
    if (!(psiFile instanceof RFile)) return null;
    for (RClass rClass : getClasses((RFile) psiFile)) {
      final RailsController controller = fromClass(rClass, app);
      if (controller != null) return controller;
    }
    return null;
  }

  /**
   * "admin/users" gives the controller of app/controllers/admin/users_controller.rb.
   */
  @Nullable
  public static RailsController fromQualifiedName(@Nullable final Module module, @Nullable final String qualifiedName) {
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile controllersRoot = app != null ? app.getControllersRoot() : null;
    if (controllersRoot == null || qualifiedName == null || qualifiedName.length() == 0) return null;
    return fromFile(module, controllersRoot.findFileByRelativePath(qualifiedName + ControllersConventions.CONTROLLER_FILE_SUFFIX + RB_EXTENSION));
  }

  /**
   * The controller whose views folder has the given URL: app/views/admin/users gives the
   * admin/users controller; null for the views folder itself or a folder outside it.
   */
  @Nullable
  public static RailsController fromViewsFolder(@Nullable final Module module, @NotNull final String folderUrl) {
    final RailsApp app = RailsApp.fromModule(module);
    final String viewsRootUrl = app != null ? app.getPaths().getViewsRootURL() : null;
    if (viewsRootUrl == null || !folderUrl.startsWith(viewsRootUrl + "/")) return null;
    return fromQualifiedName(module, folderUrl.substring(viewsRootUrl.length() + 1));
  }

  /**
   * The classes of a file at any depth of module nesting: class A::BController as well as
   * module A; class BController.
   */
  @NotNull
  static List<RClass> getClasses(@NotNull final RContainer container) {
    final List<RClass> result = new ArrayList<RClass>();
    for (RPsiStructureElement element : container.getStructureElements()) {
      if (element instanceof RClass) {
        result.add((RClass) element);
      }
      else if (element instanceof RModule) {
        result.addAll(getClasses((RModule) element));
      }
    }
    return result;
  }

  /**
   * "users" for UsersController and for Admin::UsersController.
   */
  @NotNull
  public String getName() {
    final String name = ControllersConventions.getControllerNameByClassName(myClass.getName());
    return name != null ? name : myClass.getName();
  }

  /**
   * The path of the controller file under the controllers folder without "_controller.rb":
   * "admin/users"; the name alone when the file lies elsewhere.
   */
  @NotNull
  public String getQualifiedName() {
    final VirtualFile file = getFile();
    final VirtualFile controllersRoot = getApp().getControllersRoot();
    final String fileName = file != null ? ControllersConventions.getControllerNameByFileName(file.getName()) : null;
    if (file == null || fileName == null || controllersRoot == null || !VfsUtilCore.isAncestor(controllersRoot, file, true)) {
      return getName();
    }
    final String folder = VfsUtilCore.getRelativePath(file.getParent(), controllersRoot, '/');
    return folder.length() == 0 ? fileName : folder + '/' + fileName;
  }

  public boolean isApplicationController() {
    return APPLICATION.equals(getQualifiedName());
  }

  @NotNull
  public String getViewsFolderUrl() {
    return getApp().getPaths().getViewsRootURL() + '/' + getQualifiedName();
  }

  @Nullable
  public VirtualFile getViewsFolder() {
    return VirtualFileManager.getInstance().findFileByUrl(getViewsFolderUrl());
  }

  /**
   * The helper of the same qualified name: app/helpers/admin/users_helper.rb.
   */
  @Nullable
  public RailsHelper getOwnHelper() {
    final VirtualFile helpersRoot = getApp().getHelpersRoot();
    return helpersRoot != null ? RailsHelper.fromFile(myModule, helpersRoot.findFileByRelativePath(getQualifiedName() + "_helper.rb")) : null;
  }

  /**
   * The own helper, or else the helper named as the controller at the top of the helpers folder,
   * where helpers of namespaced controllers were kept before namespaces had folders.
   */
  @Nullable
  public RailsHelper getHelper() {
    final RailsHelper ownHelper = getOwnHelper();
    return ownHelper != null ? ownHelper : getApp().findHelper(getName());
  }

  /**
   * The model named as the controller in the singular: User for UsersController.
   */
  @Nullable
  public RailsModel getModel() {
    return getApp().findModelByName(InflectorService.getInstance(myModule).singularize(getName()));
  }

  /**
   * The views of the folder, partials left out.
   */
  @NotNull
  public List<RailsView> getAllViews() {
    final List<RailsView> result = new ArrayList<RailsView>();
    for (RailsBaseView view : getAllViewsAndPartials()) {
      if (!view.isPartial()) result.add((RailsView) view);
    }
    return result;
  }

  @NotNull
  public List<RailsBaseView> getAllViewsAndPartials() {
    final List<RailsBaseView> result = new ArrayList<RailsBaseView>();
    final VirtualFile viewsFolder = getViewsFolder();
    if (viewsFolder != null) {
      for (VirtualFile file : viewsFolder.getChildren()) {
        final RailsView view = RailsView.fromFile(file, myModule);
        if (view != null) result.add(view);
      }
    }
    return result;
  }

  /**
   * The layouts Rails renders the controller's views in: those named as the controller, or else
   * the application layouts.
   */
  @NotNull
  public List<RailsLayout> getLayouts() {
    List<RailsLayout> result = findLayouts(getQualifiedName());
    if (result.isEmpty() && !isApplicationController()) {
      result = findLayouts(APPLICATION);
    }
    return result;
  }

  private List<RailsLayout> findLayouts(final String layoutPath) {
    final List<RailsLayout> result = new ArrayList<RailsLayout>();
    final VirtualFile layoutsRoot = getApp().getLayoutsRoot();
    final int slash = layoutPath.lastIndexOf('/');
    final VirtualFile folder = layoutsRoot == null ? null
                               : slash < 0 ? layoutsRoot : layoutsRoot.findFileByRelativePath(layoutPath.substring(0, slash));
    if (folder != null) {
      final String name = layoutPath.substring(slash + 1);
      for (VirtualFile file : folder.getChildren()) {
        final RailsLayout layout = RailsLayout.fromFile(file, myModule);
        if (layout != null && name.equals(layout.getName())) result.add(layout);
      }
    }
    return result;
  }

  /**
   * UsersControllerTest in test/functional/users_controller_test.rb.
   */
  @Nullable
  public RClass getFunctionalTestClass() {
    return getTestClass(getApp().getFunctionalTestsRoot());
  }

  /**
   * UsersControllerTest in test/unit/users_controller_test.rb.
   */
  @Nullable
  public RClass getUnitTestClass() {
    return getTestClass(getApp().getUnitTestsRoot());
  }

  @Nullable
  private RClass getTestClass(@Nullable final VirtualFile testsRoot) {
    final VirtualFile file = getFile();
    return file != null ? getTestClass(testsRoot, getApp().getControllersRoot(), file.getNameWithoutExtension(), myClass.getName()) : null;
  }

  /**
   * spec/controllers/admin/users_controller_spec.rb.
   */
  @Nullable
  public RailsRSpecControllerTest getSpecTest() {
    final VirtualFile specRoot = getApp().getSpecTestsControllersRoot();
    return specRoot != null
           ? RailsRSpecControllerTest.fromFile(specRoot.findFileByRelativePath(getQualifiedName() + ControllersConventions.CONTROLLER_FILE_SUFFIX + "_spec.rb"), myModule)
           : null;
  }

  /**
   * spec/views/admin/users.
   */
  @Nullable
  public VirtualFile getViewsSpecsFolder() {
    final VirtualFile specViews = getApp().getSpecTestsViewsRoot();
    return specViews != null ? specViews.findFileByRelativePath(getQualifiedName()) : null;
  }

  /**
   * spec/requests/admin/users_spec.rb.
   */
  @Nullable
  public VirtualFile getRequestSpec() {
    return findSpec("requests", "_spec.rb");
  }

  /**
   * spec/routing/admin/users_routing_spec.rb.
   */
  @Nullable
  public VirtualFile getRoutingSpec() {
    return findSpec("routing", "_routing_spec.rb");
  }

  @Nullable
  private VirtualFile findSpec(@NonNls final String folder, @NonNls final String suffix) {
    final VirtualFile specRoot = getApp().getSpecTestsRoot();
    final VirtualFile specFolder = specRoot != null ? specRoot.findChild(folder) : null;
    return specFolder != null ? specFolder.findFileByRelativePath(getQualifiedName() + suffix) : null;
  }
}
