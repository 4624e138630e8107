/*
 * Links Rails code elements to their RSpec spec files and back, for test navigation. Each
 * findTestsFor method asks the element for its spec test and returns that spec's PSI file, or an
 * empty collection when there is none. findClassesForTest goes the other way: it first requires
 * the file to lie under the app's spec root, then findSpecTargets tries model, controller, helper
 * and view lookups in turn. isTest combines an RSpec file-name check with the same spec-root
 * check.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.AbstractRailsTestFinder;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecControllerTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecHelperTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecModelTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecViewTest;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers.AbstractNavigateFromSpecProvider;

public class RailsSpecTestFinder extends AbstractRailsTestFinder {

  @NonNls private static final String VIEW_SPEC_SUFFIX = "_view_spec";


  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsController(@NotNull final RailsController controller) {
    final RailsRSpecControllerTest spec = controller.getSpecTest();
    return spec != null ? Collections.<PsiElement>singletonList(spec.getPsiFile()) : Collections.<PsiElement>emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsModel(@NotNull final RailsModel model) {
    final RailsRSpecModelTest spec = model.getSpecTest();
    return spec != null ? Collections.<PsiElement>singletonList(spec.getPsiFile()) : Collections.<PsiElement>emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForView(RailsBaseView view) {
    // Only a RailsView can supply a spec test here, so any other RailsBaseView kind yields an
    // empty result.
    final RailsView railsView = view instanceof RailsView ? (RailsView) view : null;
    if (railsView != null) {
      final RailsRSpecViewTest test = railsView.getSpecTest();
      return test != null? Collections.<PsiElement>singletonList(test.getPsiFile()) : Collections.<PsiElement>emptyList();
    }
    return Collections.emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForAction(RailsAction action) {
    // The capacity of 2 only sizes the list at the start; each view of the action that has a spec
    // adds one file, so an action with three spec'd views gives three entries.
    Collection<PsiElement> result = new ArrayList<PsiElement>(2);
    for (RailsView view : action.getViews()) {
      RailsRSpecViewTest specTest = view.getSpecTest();
      if (specTest != null) {
        result.add(specTest.getPsiFile());
      }
    }
    // With no spec'd views the shared immutable empty list is returned instead of the empty
    // ArrayList.
    return result.isEmpty() ? Collections.<PsiElement>emptyList() : result;
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsHelper(@NotNull final RailsHelper railsHelper) {
    RailsRSpecHelperTest specTest = railsHelper.getSpecTest();
    return specTest != null ? Collections.<PsiElement>singletonList(specTest.getPsiFile()) : Collections.<PsiElement>emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findClassesForTest(@NotNull PsiElement element, @NotNull RailsApp app, @NotNull VirtualFile vFile, @NotNull PsiFile psiFile) {
    VirtualFile specTestsRoot = app.getSpecTestsRoot();
    // A file outside the spec root, or an app with no spec root, cannot be a spec, so no targets
    // are looked up; with strict set to false, a file equal to the root itself passes the check.
    if (specTestsRoot == null || !VfsUtilCore.isAncestor(specTestsRoot, vFile, false)) {
      return Collections.emptyList();
    }

    return findSpecTargets(vFile, app);
  }

  private static Collection<PsiElement> findSpecTargets(VirtualFile vFile, RailsApp app) {
    // The first lookup that matches wins, so a file resolved as a model spec is never tried as a
    // controller, helper or view spec.
    RailsModel model = AbstractNavigateFromSpecProvider.getModelBySpecModelTest(vFile, app);
    if (model != null) {
      return Collections.<PsiElement>singletonList(model.getRClass());
    }
    RailsController controller = AbstractNavigateFromSpecProvider.getControllerBySpecControllerTest(vFile, app);
    if (controller != null) {
      return Collections.<PsiElement>singletonList(controller.getRClass());
    }
    RailsHelper helper = AbstractNavigateFromSpecProvider.getHelperBySpecHelperTest(vFile, app);
    if (helper != null) {
      // Helpers map to their module rather than a class, and views map to the template's PSI file.
      return Collections.<PsiElement>singletonList(helper.getRModule());
    }
    RailsView view = AbstractNavigateFromSpecProvider.getViewBySpecViewTest(vFile, app);
    if (view != null) {
      return Collections.<PsiElement>singletonList(view.getPsiFile());
    }
    return Collections.emptyList();
  }

  @Override
  protected boolean isTest(@NotNull VirtualFile vFile, @NotNull RailsApp app) {
    // The cheap name check runs first, so files without an RSpec test file name are rejected
    // before the spec root is read.
    if (!RSpecUtil.isFileWithRSpecTestFileName(vFile)) {
      return false;
    }
    VirtualFile specTestsRoot = app.getSpecTestsRoot();
    return specTestsRoot != null && VfsUtilCore.isAncestor(specTestsRoot, vFile, false);
  }
}
