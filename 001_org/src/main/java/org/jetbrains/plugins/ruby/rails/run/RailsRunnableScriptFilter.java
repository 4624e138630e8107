/*
 * Decides which Ruby files may be run as plain scripts, turning away migration files that belong
 * to a Rails application.
 */
package org.jetbrains.plugins.ruby.rails.run;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsMigration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;

public class RailsRunnableScriptFilter implements RunnableScriptFilter {

  @Override
  public boolean isRunnableScript(PsiFile file, @NotNull Module module) {
    RailsApp app = RailsApp.fromPsiElement(file);
    // A file outside any Rails app is always runnable; inside an app, only files that are not
    // migrations are.
    return app == null || RailsMigration.fromFile(file) == null;
  }

}
