/*
 * Chooses the structure-view model for Ruby files that pass the Test::Unit file-name check. The
 * Ruby SDK is looked up through the file's module. If a Shoulda gem is installed, or no SDK is
 * found, a Shoulda model is built. Otherwise a Test::Unit model is built, and whether it accepts
 * test-closure syntax depends on whether the activesupport gem is installed. Files that fail the
 * name check get null.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.shoulda.structure.ShouldaStructureViewModel;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitOrShouldaStructureViewProvider implements RubyFileStructureViewProvider {

  @Override
  @Nullable
  public StructureViewBuilder createStructureViewBuilder(@NotNull final RFile file) {
    // Null means this provider builds no view for the file.
    if (!isInTestUnitFile(file)) return null;

    // Stays null when the file belongs to no module; both gem checks below then answer true.
    Sdk sdk = null;
    Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (module != null) {
      sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    }

    if (isShouldaGemAvailable(sdk)) {
      return new TreeBasedStructureViewBuilder() {
        @NotNull
        public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
          return new ShouldaStructureViewModel(file, editor);
        }
      };

    } else {
      // Computed once here, so each model the builder creates reuses this answer instead of
      // searching the gems again.
      final boolean allowTestClosureSyntax = isActiveSupportAvailable(sdk);
      return new TreeBasedStructureViewBuilder() {
        @NotNull
        public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
          return new RTUnitStructureViewModel(file, editor, allowTestClosureSyntax);
        }
      };
    }

  }

  /**
   * Stops at the first name in SHOULDA_GEM_NAMES that the SDK has. A null SDK counts as available,
   * so files without an SDK get the Shoulda view.
   */
  private static boolean isShouldaGemAvailable(@Nullable Sdk sdk) {
    if (sdk != null) {
      boolean found = false;
      for (String shouldaGemName : ShouldaUtil.SHOULDA_GEM_NAMES) {
        if (GemSearchUtil.findGem(sdk, shouldaGemName) != null) {
          found = true;
          break;
        }
      }
      if (!found) {
        return false;
      }
    }

    return true;
  }

  /**
   * A null SDK counts as available, so test-closure syntax is enabled when the SDK is unknown.
   */
  private static boolean isActiveSupportAvailable(@Nullable Sdk sdk) {
    if (sdk != null) {
      final GemInfo activeSupportGem = GemSearchUtil
          .findGem(sdk, "activesupport");
      if (activeSupportGem == null) {
        return false;
      }
    }

    return true;
  }

  /**
   * Decided from the file's virtual file alone; being protected, the rule can be overridden.
   */
  protected boolean isInTestUnitFile(@NotNull final RFile file) {
    return TestUnitUtil.isFileWithValidTestUnitFileName(file.getVirtualFile());
  }

}
