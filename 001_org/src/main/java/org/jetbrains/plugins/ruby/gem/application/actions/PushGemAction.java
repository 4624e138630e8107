/*
 * A gem action created with "push" whose file name is that of the greatest built .gem file GemApp
 * finds. It is disabled while the module has a gem facet but no .gem file at the top of a content
 * root.
 */
package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.application.BuiltGem;
import org.jetbrains.plugins.ruby.gem.application.GemApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class PushGemAction extends GemActionBase {
  public PushGemAction() {
    super("push");
  }

  @Override
  public String getFileName(@NotNull final GemApp gemApp) {
    final BuiltGem builtGem = gemApp.findLastBuiltGem();
    return null == builtGem ? null : builtGem.getBuiltGemFile().getName();
  }

  @Override
  public void update(final AnActionEvent e) {
    super.update(e);
    final DataContext dataContext = e.getDataContext();
    final GemApp app = GemApp.fromModule(RModuleUtil.getInstance().getModule(dataContext));
    // Without a gem facet, the presentation keeps whatever state the base update set.
    if (null == app) return;
    final Presentation presentation = e.getPresentation();
    presentation.setEnabled(null != app.findLastBuiltGem());
  }
}
