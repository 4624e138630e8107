/*
 * Shows the module's standard Test::Unit tests root as a project-view folder node. The root is
 * found through RailsUtil before the subfolder superclass is built, and it must exist. The tree
 * label switches to a Shoulda-specific text when Shoulda support is enabled for the module. The
 * test presentation always returns the plain Test::Unit label.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;

public class TestUnitTestsFolderNode extends TestUnitTestsSubFolderNode {
  /**
   * Both labels are read from the message bundle once, when the class loads, and are shared by
   * every instance.
   */
  private static final String testUnitPresentableText =
      RBundle.message("rails.project.module.view.nodes.testunit.presentable");

  private static final String shouldaPresentableText =
      RBundle.message("rails.project.module.view.nodes.testunit.shoulda.presentable");

  public TestUnitTestsFolderNode(@NotNull Module module,
                                 ViewSettings settings) {
    // The lookup is static, so it can run before the superclass constructor.
    super(module, findTestUnitRoot(module), settings);
  }

  private static VirtualFile findTestUnitRoot(Module module) {
    final VirtualFile testUnitRoot = RailsUtil.getTestsStdUnitRoot(module);
    // Precondition: the module has a tests root. With assertions disabled, a null root reaches the
    // superclass unchecked.
    assert testUnitRoot != null;
    return testUnitRoot;
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    // The node and PSI element are ignored, and so is the Shoulda setting.
    return testUnitPresentableText;
  }

  @Override
  protected void updateImpl(PresentationData data) {
    // The superclass runs first, so the label set below replaces any text it set.
    super.updateImpl(data);
    final String text = ShouldaUtil.isShouldaSupportEnabled(getModule())
        ? shouldaPresentableText
        : testUnitPresentableText;

    data.setPresentableText(text);
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.TEST_UNIT_TESTS_FOLDER;
  }
}
