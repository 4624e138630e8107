package org.jetbrains.plugins.ruby.ruby.lang.psi;

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import com.intellij.psi.PsiFile;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

/**
 * A Ruby file: the top-level container of its code.
 */
public interface RFile extends RTopLevelContainer, RFieldHolder, RMethodHolder, RGlobalVarHolder, PsiFile, ScopeHolder {
  /**
   * @return where the file is, for showing to the user: its path inside the project, else its name
   */
  String getPresentableLocation();
}
