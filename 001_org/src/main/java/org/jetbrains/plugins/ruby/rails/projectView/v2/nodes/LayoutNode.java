/*
 * Shows a Rails layout file as a file node labelled with the class name of the layout's
 * controller. Each call re-derives the RailsLayout from the node's PsiFile instead of keeping it,
 * and validate drops the node once the file no longer resolves to a layout.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public class LayoutNode extends FileNode {
  public LayoutNode(@NotNull Module module, @NotNull RailsLayout layout, ViewSettings viewSettings) {
    super(module, layout.getFile(), "CONTROLLERS_LAYOUT", viewSettings);
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    // For a file "application.html.erb" whose controller class is ApplicationController, this
    // gives "Layout: application.html.erb(ApplicationController)".
    return "Layout: " + ((PsiFile) psiElement).getName() + "(" + getControllerName() + ")";
  }

  @Override
  protected void updateImpl(PresentationData data) {
    super.updateImpl(data);
    data.setLocationString(getControllerName());
  }

  @Override
  public boolean validate() {
    if (!super.validate()) {
      return false;
    }

    final PsiFile psiFile = extractPsiFromValue();
    assert psiFile != null;
    final RailsLayout layout = RailsLayout.fromFile(psiFile);
    if (layout == null) {
      // Clearing the value makes the check below return false, so the node is treated as invalid.
      setValue(null);
    }
    return getValue() != null;
  }

  private String getControllerName() {
    // Goes from the layout to its controller and then to that controller's class, with no null
    // checks along the way.
    return getLayout().getController().getRClass().getName();
  }

  /**
   * Only safe after validate has passed, because both asserts rely on the file still being a
   * layout.
   */
  @NotNull
  private RailsLayout getLayout() {
    final PsiFile psiFile = extractPsiFromValue();
    assert psiFile != null;
    final RailsLayout layout = RailsLayout.fromFile(psiFile);
    assert layout != null;
    return layout;
  }
}
