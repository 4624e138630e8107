/*
 * Collects the renames that go with renaming a Rails controller or model into the caller's map
 * from PSI element to new name; nothing is renamed here, the map is only filled.
 * renameControllerStuff covers a controller's class, file, helper, views folder, tests, specs,
 * matching layouts and assets. renameModelStuff covers the fixture, unit test and spec files,
 * then, when the model has a controller, renames that controller under the pluralized name and
 * rewrites its matching instance variables. Most file renames go through addIfNameIfValid, which
 * skips a name already taken in the file's directory.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecControllerTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecHelperTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecModelTest;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RailsRenameUtil {
  private RailsRenameUtil() {
  }

  /**
   * newName is the underscored controller name (such as "writers"), from which class, file, helper
   * and test names are derived. Later puts for the same element overwrite earlier entries in
   * renamesMap.
   */
  public static void renameControllerStuff(RailsController controller,
                                           String newName,
                                           final Map<PsiElement, String> renamesMap) {
    RClass rClass = controller.getRClass();

    String oldControllerName = controller.getName();

    String newControllerClassName = ControllersConventions.getControllerClassName(newName);
    // Returning here, before any put, leaves every related element (helper, views, tests, assets)
    // without an entry.
    if (newControllerClassName == null) return;

    renamesMap.put(rClass, newControllerClassName);
    Module module = controller.getModule();
    // The base name without extension is reused below to build the "_test.rb" and "_spec.rb" names
    // of the functional, unit and spec files.
    String baseControllerFileName = ControllersConventions.getControllerFileNameWithoutExtension(newControllerClassName, module);

    String controllerFileName = ControllersConventions.getControllerFileName(newControllerClassName, module);

    addIfNameIfValid(controllerFileName, controller.getPsiFile(), renamesMap);

    // Helper
    final RailsHelper ownHelper = controller.getOwnHelper();
    if (ownHelper != null) {
      // The helper module name is derived from newName directly rather than from the new
      // controller class name.
      String helperModuleName = HelpersConventions.getHelperModuleNameByHelperName(newName);
      renamesMap.put(ownHelper.getRModule(), helperModuleName);
      RFile helperFile = ownHelper.getPsiFile();
      if (helperFile != null) {
        final String helperFileName = HelpersConventions.getHelperFileNameByHelperModuleName(helperModuleName);
        addIfNameIfValid(helperFileName, helperFile, renamesMap);
      }
    }


    // Views
    final VirtualFile viewsFolder = controller.getViewsFolder();
    // A views folder that is no longer valid is skipped, so no directory lookup is made for it.
    if (viewsFolder != null && viewsFolder.isValid()) {
      final PsiDirectory folder = rClass.getManager().findDirectory(viewsFolder);
      if (folder != null) {
        renamesMap.put(folder, newName);
      }
    }
    // TestCase
    RClass testClass = controller.getFunctionalTestClass();
    if (testClass != null) {
      PsiFile containingFile = testClass.getContainingFile();
      // Functional and unit test classes get the same file name; each is checked against its own
      // directory, so both can get an entry.
      addIfNameIfValid(baseControllerFileName + "_test.rb", containingFile, renamesMap);
      renamesMap.put(testClass, newControllerClassName + "Test");
    }

    // Unit Test Case
    RClass unitTestClass = controller.getUnitTestClass();
    if (unitTestClass != null) {
      PsiFile containingFile = unitTestClass.getContainingFile();
      addIfNameIfValid(baseControllerFileName + "_test.rb", containingFile, renamesMap);
      renamesMap.put(unitTestClass, newControllerClassName + "Test");
    }

    // Spec test
    RailsRSpecControllerTest controllerTest = controller.getSpecTest();
    if (controllerTest != null) {
      PsiFile specFile = controllerTest.getPsiFile();
      // A spec object that exists is expected to have a PSI file; with assertions enabled a
      // missing one fails here.
      assert specFile != null : "Controller Spec test file cannot be null";
      addIfNameIfValid(baseControllerFileName + "_spec.rb", specFile, renamesMap);
    }

    // Request and routing specs are named from newName itself, not from the controller file base
    // name.
    renameRequestSpec(controller, newName, renamesMap);
    renameRoutingSpec(controller, newName, renamesMap);


    if (ownHelper != null) {
      // Helper Unit Test
      RClass helperTestClass = ownHelper.getUnitTest();
      if (helperTestClass != null) {
        PsiFile containingFile = helperTestClass.getContainingFile();
        // The helper test file and class names come from newName, matching the helper renamed
        // above.
        final String helperTestFileName = HelpersConventions.getHelperFileNameWithoutExtensionByHelperName(newName) + "_test.rb";
        addIfNameIfValid(helperTestFileName, containingFile, renamesMap);
        String helperModuleName = HelpersConventions.getHelperModuleNameByHelperName(newName);
        renamesMap.put(helperTestClass, helperModuleName + "Test");
      }
      // Helper RSpec
      RailsRSpecHelperTest helperSpecTest = ownHelper.getSpecTest();
      if (helperSpecTest != null) {
        PsiFile specFile = helperSpecTest.getPsiFile();
        assert specFile != null : "Helper Spec test file cannot be null";
        final String specFileName = HelpersConventions.getHelperFileNameWithoutExtensionByHelperName(newName) + "_spec.rb";
        addIfNameIfValid(specFileName, specFile, renamesMap);
      }
    }

    final VirtualFile specViews = controller.getViewsSpecsFolder();
    if (specViews != null) {
      // The spec views directory is resolved through the controller file's manager.
      PsiDirectory dir = controller.getPsiFile().getManager().findDirectory(specViews);
      if (dir != null) {
        renamesMap.put(dir, newName);
      }
    }

    final List<RailsLayout> layouts = controller.getLayouts();
    for (RailsLayout layout : layouts) {
      final String layoutName = layout.getName();
      // Only a layout named exactly like the old controller is renamed, and the part of its file
      // name after that prefix is kept: old "users", file "users.html.erb", new "writers" gives
      // "writers.html.erb".
      if (oldControllerName.equals(layoutName)) {
        final PsiFile psiFile = layout.getPsiFile();
        if (psiFile != null) {
          addIfNameIfValid(newName + psiFile.getName().substring(oldControllerName.length()), psiFile, renamesMap);
        }
      }
    }

    // Rename assets
    renameAssetsForController(controller, newName, renamesMap);
  }

  /**
   * Adds the request spec file as newName + "_spec.rb" when the controller has one and it resolves
   * to a PSI file.
   */
  private static void renameRequestSpec(final RailsController controller, final String newName, final Map<PsiElement, String> renamesMap) {
    final VirtualFile requestSpec = controller.getRequestSpec();
    if (requestSpec != null) {
      final String newSpecFileName = newName + "_spec.rb";
      final PsiFile specPsiFile = controller.getRClass().getManager().findFile(requestSpec);
      if (specPsiFile != null) {
        addIfNameIfValid(newSpecFileName, specPsiFile, renamesMap);
      }
    }
  }

  private static void renameRoutingSpec(final RailsController controller, final String newName, final Map<PsiElement, String> renamesMap) {
    final VirtualFile routingSpec = controller.getRoutingSpec();
    if (routingSpec != null) {
      // For newName "writers" the routing spec becomes "writers_routing_spec.rb".
      final String newRoutingSpecFileName = newName + "_routing" + "_spec.rb";
      final PsiFile specPsiFile = controller.getRClass().getManager().findFile(routingSpec);
      if (specPsiFile != null) {
        addIfNameIfValid(newRoutingSpecFileName, specPsiFile, renamesMap);
      }
    }
  }

  /**
   * Puts psiFile with fileName only when no file of that name already exists beside it. A null
   * name is ignored, and a file that already has the target name finds itself, so it gets no
   * entry. The file must have a virtual file and parent directory; with assertions enabled either
   * missing fails.
   */
  private static void addIfNameIfValid(@Nullable final String fileName,
                                       @NotNull final PsiFile psiFile,
                                       final Map<PsiElement, String> renamesMap) {
    if (fileName == null) return;
    VirtualFile file = psiFile.getVirtualFile();
    assert file != null;
    file = file.getParent();
    assert file != null;
    VirtualFile fixtureFile = file.findChild(fileName);
    if (fixtureFile == null) {
      renamesMap.put(psiFile, fileName);
    }
  }

  /**
   * File renames for the model come first; the controller is renamed only when the model has one.
   */
  public static void renameModelStuff(RailsModel model, String newName, Map<PsiElement, String> renamesMap) {
    renameFixtureUnitTestFile(model, newName, renamesMap);
    renameUnitTestForModel(model, newName, renamesMap);
    renameModelSpec(model, newName, renamesMap);

    final RailsController controller = model.getController();
    if (controller != null) {
      renameControllerForModel(model, newName, renamesMap);
      // The controller's current name serves as the old name here, so variables are matched
      // against the controller name and its singular form.
      renameInstanceVariablesInController(controller, newName, renamesMap);
    }
  }

  private static void renameModelSpec(final RailsModel model, final String newName, final Map<PsiElement, String> renamesMap) {
    final RailsRSpecModelTest specTest = model.getSpecTest();
    if (specTest != null) {
      final VirtualFile vFile = specTest.getFile();
      final String extension = vFile.getExtension();
      PsiFile psiFile = model.getRClass().getManager().findFile(vFile);
      if (psiFile != null) {
        // The spec keeps its current extension: new name "Writer" with a ".rb" spec gives
        // "writer_spec.rb".
        final String suffix = "_spec." + extension;
        final String fileName = NamingConventions.toUnderscoreCase(newName) + suffix;
        addIfNameIfValid(fileName, psiFile, renamesMap);
      }
    }
  }

  /**
   * Looks one level deep: each direct subdirectory of the assets root is scanned for files whose
   * base name equals the pluralized underscored old controller name. A match is renamed to the
   * pluralized new name plus everything from its first dot, so ".js.coffee" stays whole.
   */
  private static void renameAssetsForController(final RailsController controller, final String newName, final Map<PsiElement, String> renamesMap) {
    final String newFileName = NamingConventions.toUnderscoreCase(newName);
    final String oldFileName = NamingConventions.toUnderscoreCase(controller.getName());
    final InflectorService inflector = InflectorService.getInstance(controller.getModule());
    final String pluralizedOldFileName = inflector.pluralize(oldFileName);

    final VirtualFile assetsRoot = controller.getApp().getAssetsRoot();
    if (assetsRoot != null) {
      for (VirtualFile assetsModuleDir : assetsRoot.getChildren()) {
        if (assetsModuleDir.isDirectory()) {
          for (VirtualFile assetsFile : assetsModuleDir.getChildren()) {
            final String filename = assetsFile.getName();
            final String baseFileName = getBaseName(filename);
            if (baseFileName.equals(pluralizedOldFileName)) {
              final String extension = getExtensionWithDot(filename);
              final PsiFile psiFile = controller.getRClass().getManager().findFile(assetsFile);
              final String pluralizedNewFileName = inflector.pluralize(newFileName);
              if (psiFile != null) {
                addIfNameIfValid(pluralizedNewFileName + extension, psiFile, renamesMap);
              }
            }
          }
        }
      }
    }
  }

  private static void renameControllerForModel(RailsModel model, String newName, Map<PsiElement, String> renamesMap) {
    final RailsController controller = model.getController();
    final InflectorService inflectorService = InflectorService.getInstance(model.getModule());
    // The controller takes the pluralized new model name, underscored as controller names are
    // ("writers" for Writer). Its own helper, views, tests and assets are then renamed through
    // renameControllerStuff.
    String controllerName = inflectorService.pluralize(newName);
    renameControllerStuff(controller, controllerName != null ? NamingConventions.toUnderscoreCase(controllerName) : null, renamesMap);
  }

  /**
   * Tries four cases in order for each instance field of the controller class. With controller
   * "users" (singular "user") and new model "Writer" (plural "Writers"): "user" becomes "writer",
   * "users" becomes "writers", "current_user" becomes "current_writer", and "all_users", which
   * does not end in "user", falls to the last case and becomes "all_writers".
   */
  private static void renameInstanceVariablesInController(@NotNull RailsController controller,
                                                          String newModelName,
                                                          Map<PsiElement, String> renamesMap) {
    RClass rClass = controller.getRClass();
    final String oldModelName = controller.getName();
    final InflectorService inflectorService = InflectorService.getInstance(controller.getModule());
    // With assertions enabled, a null singular fails here.
    final String singularOldModelName = inflectorService.singularize(oldModelName);
    assert singularOldModelName != null : "Null as a singular for [" + oldModelName + "]";
    final String pluralNewModelName = inflectorService.pluralize(newModelName);

    Symbol symbol = SymbolUtil.getSymbolByContainer(rClass);
    if (symbol != null) {
      final List<Symbol> children = symbol.getChildren(Type.INSTANCE_FIELD, rClass);
      for (Symbol aChildren : children) {
        String newVarName = null;
        final PsiElement expression = aChildren.getPsiElement();
        final String varName = aChildren.getName();

        // Fields without a name cannot be matched and are skipped.
        if (varName == null) continue;

        // Singular checks come before plural ones, since an exact singular match must not fall
        // into the suffix cases.
        if (varName.equals(singularOldModelName)) {
          newVarName = NamingConventions.toUnderscoreCase(newModelName);
        } else if (varName.equals(oldModelName) && pluralNewModelName != null) {
          newVarName = NamingConventions.toUnderscoreCase(pluralNewModelName);
        } else if (varName.endsWith(singularOldModelName)) {
          // String.replace changes every occurrence of the old name in the variable, not only the
          // trailing one.
          newVarName = varName.replace(singularOldModelName, NamingConventions.toUnderscoreCase(newModelName));
        } else if (varName.endsWith(oldModelName) && pluralNewModelName != null) {
          newVarName = varName.replace(oldModelName, NamingConventions.toUnderscoreCase(pluralNewModelName));
        }

        if (newVarName != null) {
          renamesMap.put(expression, newVarName);
        }

      }
    }

  }

  /**
   * Cuts at the first dot, so "users.css.scss" gives "users"; a name without a dot is returned
   * whole.
   */
  private static String getBaseName(String filename) {
    int pointIndex = filename.indexOf('.');
    if (pointIndex < 0) return filename;
    return filename.substring(0, pointIndex);
  }

  /**
   * Everything from the first dot on, dot included: "users.css.scss" gives ".css.scss"; no dot
   * gives "".
   */
  private static String getExtensionWithDot(String filename) {
    int pointIndex = filename.indexOf('.');
    if (pointIndex < 0) return "";
    return filename.substring(pointIndex);
  }

  /**
   * Renames the model's unit test file to the underscored new name + "_test.rb" and its class to
   * newName + "Test".
   */
  private static void renameUnitTestForModel(RailsModel model, String newName, Map<PsiElement, String> renamesMap) {
    RClass testClass = model.getUnitTestClass();

    if (testClass != null) {
      PsiFile containingFile = testClass.getContainingFile();
      addIfNameIfValid(NamingConventions.toUnderscoreCase(newName) + "_test.rb", containingFile, renamesMap);

      VirtualFile virtualFile = containingFile.getVirtualFile();
      // The class entry is added only while the test file is backed by a valid virtual file.
      if (virtualFile != null && virtualFile.isValid()) {
        renamesMap.put(testClass, newName + "Test");
      }
    }
  }

  /**
   * The fixture gets the pluralized, underscored new name with its own extension: "Writer" becomes
   * "writers" + "." + extension. Nothing is added when there is no fixture, it has no PSI file, or
   * pluralization yields null.
   */
  private static void renameFixtureUnitTestFile(RailsModel model, String newName, Map<PsiElement, String> renamesMap) {
    VirtualFile fixtureUnitTest = model.getFixtureUnitTestFile();
    if (fixtureUnitTest == null) return;

    InflectorService inflectorService = InflectorService.getInstance(model.getModule());

    PsiElement node = model.getRClass().getManager().findFile(fixtureUnitTest);
    if (node == null) return;

    String newModelName = inflectorService.pluralize(newName);
    final String extension = '.' + fixtureUnitTest.getExtension();
    if (newModelName != null) {
      String fileName = NamingConventions.toUnderscoreCase(newModelName) + extension;
      // The element came from findFile, so the cast to PsiFile holds.
      addIfNameIfValid(fileName, (PsiFile) node, renamesMap);
    }
  }
}
