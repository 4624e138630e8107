/*
 * Maps Rails source classes to their Test::Unit test classes and back, feeding the navigation
 * logic inherited from AbstractRailsTestFinder. findClassesForTest picks a branch by which test
 * root contains the file: files under the functional-test root resolve to a controller, and files
 * under the unit-test root resolve to a model or else a helper. The reverse lookups ask a model,
 * controller or helper for its own test class, while views and actions have none. Every lookup
 * returns an empty list instead of null to keep the @NotNull contract.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromFunctionalTestProvider;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromTestUnitProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RailsTestFinder extends AbstractRailsTestFinder {
  @Override
  @NotNull
  protected Collection<PsiElement> findClassesForTest(@NotNull final PsiElement element,
                                                      @NotNull final RailsApp app,
                                                      @NotNull final VirtualFile vFile,
                                                      @NotNull final PsiFile psiFile) {
    final VirtualFile functTestsRoot = app.getFunctionalTestsRoot();
    // The functional root is checked first, so a file lying under both roots resolves only through
    // the controller branch and never reaches the unit-test lookup.
    if (
          (functTestsRoot != null)
       && (VfsUtil.isAncestor(functTestsRoot, vFile, false))
    ) {
      final RailsController controller =
            NavigateFromFunctionalTestProvider.getControllerForFunctionalTest(vFile, app, functTestsRoot);
      // A test file with no matching controller yields an empty list rather than a list holding
      // null.
      final List<PsiElement> classes = (controller != null) ? Collections.<PsiElement>singletonList(controller.getRClass())
                                                            : Collections.<PsiElement>emptyList();
      return classes;
    }

    final VirtualFile unitTestRoot = app.getUnitTestsRoot();
    if (
          (unitTestRoot != null)
       && (VfsUtil.isAncestor(unitTestRoot, vFile, false))
    ) {
      final Collection<PsiElement> elements = findClassesForUnitTest(vFile, app, unitTestRoot);
      return elements;
    }

    // Reached when the app has neither root or the file lies outside both, so non-test files map
    // to no classes.
    return Collections.emptyList();
  }

  @Override
  protected boolean isTest(@NotNull final VirtualFile vFile, @NotNull final RailsApp app) {
    // The name check comes first: a file without a valid Test::Unit name is rejected even when it
    // sits inside the test root.
    if (!TestUnitUtil.isFileWithValidTestUnitFileName(vFile)) {
      return false;
    }

    final VirtualFile unitTestsRoot = app.getUTestsRoot();

    // An app without this root has no tests, so every file is reported as not a test.
    return (unitTestsRoot != null) && VfsUtil.isAncestor(unitTestsRoot, vFile, false);
  }

  /**
   * Returns at most one element: the model lookup wins, and the helper is tried only when no model
   * matches the test file.
   */
  private static Collection<PsiElement> findClassesForUnitTest(final VirtualFile currentFile,
                                                               final RailsApp app,
                                                               final VirtualFile unitTestsRoot) {
    final RailsModel model = NavigateFromTestUnitProvider.getModelForUnitTest(currentFile, app, unitTestsRoot);
    if (model != null) {
      return Collections.singletonList(model.getRClass());
    }
    final RailsHelper helper = NavigateFromTestUnitProvider.getHelperForUnitTest(currentFile, app, unitTestsRoot);
    if (helper != null) {
      // The helper is wrapped as its Ruby module via getRModule, not as an RClass as in the model
      // branch.
      return Collections.singletonList(helper.getRModule());
    }
    return Collections.emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsHelper(@NotNull final RailsHelper railsHelper) {
    final RClass clazz = railsHelper.getUnitTest();

    // Same single-or-empty wrapping as the controller and model lookups below, so callers can
    // iterate without null checks.
    final List<PsiElement> classes = (clazz != null) ? Collections.<PsiElement>singletonList(clazz) : Collections.<PsiElement>emptyList();
    return classes;
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsController(@NotNull final RailsController controller) {
    final RClass clazz = controller.getFunctionalTestClass();

    final List<PsiElement> classes = (clazz != null) ? Collections.<PsiElement>singletonList(clazz) : Collections.<PsiElement>emptyList();
    return classes;
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsModel(@NotNull final RailsModel model) {
    final RClass clazz = model.getUnitTestClass();

    final List<PsiElement> classes = (clazz != null) ? Collections.<PsiElement>singletonList(clazz) : Collections.<PsiElement>emptyList();
    return classes;
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForView(final RailsBaseView view) {
    // Views and actions have no associated tests here, so navigation from them always finds
    // nothing.
    final List<PsiElement> list = Collections.emptyList();
    return list;
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForAction(final RailsAction action) {
    final List<PsiElement> list = Collections.emptyList();
    return list;
  }
}
