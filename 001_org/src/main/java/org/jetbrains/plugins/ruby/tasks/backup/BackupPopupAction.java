package org.jetbrains.plugins.ruby.tasks.backup;

import com.intellij.ide.actions.GotoActionBase;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Display a popup for choosing backup tasks
 */
public class BackupPopupAction extends GotoActionBase implements DumbAware {
  @Override
  protected boolean requiresProject() {
    return true;
  }

  @Override
  protected void gotoActionPerformed(AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    final Project project = e.getProject();

    // Does nothing unless both a project and a module are available.
    if (project == null || module == null) {
      return;
    }

    final PsiElement file = getPsiContext(e);

    final Pair<String, Integer> start = getInitialText(true, e);

    BackupTaskPopupModel model = new BackupTaskPopupModel(module);
    // Opening in a split only matters when choosing an item opens an editor.
    final boolean inSplit = model.willOpenEditor() && FileEditorManagerEx.getInstanceEx(project).hasSplitOrUndockedWindows();

    showNavigationPopup(new GotoActionCallback<Object>() {
      @Override
      public void elementChosen(ChooseByNamePopup popup, Object element) {
      }
    }, null, ChooseByNamePopup.createPopup(project, model, file, start.first, inSplit, start.second));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The action starts disabled, so every early return below leaves it disabled.
    e.getPresentation().setEnabled(false);

    final Project project = e.getProject();

    // The check runs only on the dispatch thread and only for an initialized project.
    if (project == null || !project.isInitialized() || !ApplicationManager.getApplication().isDispatchThread()) {
      return;
    }

    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    // The SDK is null when there is no module.
    final Sdk sdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;

    final GemInfo backupGem = GemSearchUtil.findGem(sdk, "backup");
    // Enabled only when there is a module and the "backup" gem is found for its SDK.
    e.getPresentation().setEnabled(module != null && backupGem != null);
  }
}
