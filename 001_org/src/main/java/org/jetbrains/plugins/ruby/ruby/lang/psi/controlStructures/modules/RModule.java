package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules;

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;

/**
 * module Name ... end
 */
public interface RModule extends RContainer, RFieldHolder, RMethodHolder, RDocumentationSymbolsHolder, RExpression, PsiNamedElement, Navigatable, ScopeHolder {
  /**
   * @return the name after "module", or null
   */
  @Nullable
  RName getModuleName();

  /**
   * @return the full name of the module's symbol ("A::B"), or null when it has none
   */
  @Nullable
  String getQualifiedName();
}
