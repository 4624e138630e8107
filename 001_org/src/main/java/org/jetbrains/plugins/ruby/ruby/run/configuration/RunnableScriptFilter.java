package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;

/**
 * Says whether a Ruby file outside a module with Ruby support may still be run as a plain script; every
 * registered filter must agree.
 */
public interface RunnableScriptFilter {
  @NonNls ExtensionPointName<RunnableScriptFilter> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.runnableScriptFilter");

  boolean isRunnableScript(PsiFile file, Module module);
}
