/*
 * A gem action created with "build" whose file name is the module's gemspec file name, or null
 * when no .gemspec sits at the top of a content root.
 */
package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.application.GemApp;

public class BuildGemAction extends GemActionBase {
  public BuildGemAction() {
    super("build");
  }

  @Override
  public String getFileName(@NotNull final GemApp gemApp) {
    final VirtualFile virtualFile = gemApp.getGemspecFile();
    return null == virtualFile ? null : virtualFile.getName();
  }
}
