package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

/**
 * File node for a view of a controller, shown under its action (or its controller when it has no
 * action).
 */
public class ViewNode extends FileNode {
  public ViewNode(@NotNull Module module, @NotNull RailsView view, @Nullable ViewSettings viewSettings) {
    super(module, view.getFile(), "CONTROLLERS_SUBTREE", viewSettings);
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    return "View: " + ((PsiFile)psiElement).getName();
  }

  @Override
  @NotNull
  public SortInfo getSortInformation() {
    return SortInfo.VIEW;
  }
}
