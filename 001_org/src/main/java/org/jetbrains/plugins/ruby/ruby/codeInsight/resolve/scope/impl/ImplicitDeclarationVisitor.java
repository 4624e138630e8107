package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl;

import com.intellij.psi.PsiElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

/**
 * Collects the local variables a scope declares by its text alone: Ruby makes a name a local
 * variable from its first assignment on, whether or not the assignment runs. For each scope element
 * (the holder, a block, a lambda) the first declaration of each name that no enclosing one declared before
 * is kept. Nested scope holders
 * (methods, classes) have their own and are not entered.
 */
class ImplicitDeclarationVisitor extends RubyRecursiveElementVisitor {
  private final ScopeHolder myHolder;
  private final Map<RPsiElement, Map<String, RIdentifier>> myDeclarations = new HashMap<RPsiElement, Map<String, RIdentifier>>();

  ImplicitDeclarationVisitor(@NotNull final ScopeHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitElement(final PsiElement element) {
    if (element instanceof ScopeHolder && element != myHolder) return;
    super.visitElement(element);
  }

  @Override
  public void visitRIdentifier(final RIdentifier identifier) {
    final String name = identifier.getName();
    // A name written in a block that an enclosing scope element already declared stays that variable;
    // only a parameter declares it anew there.
    if (name != null && RubyPsiUtil.getInstance().isDeclaration(identifier) &&
        (identifier.isParameterDeclaration() || ScopeUtil.getImplicitDeclaration(myHolder, myDeclarations, identifier, name) == null)) {
      final RPsiElement scope = ScopeUtil.getScopeElement(identifier);
      if (scope != null) {
        Map<String, RIdentifier> names = myDeclarations.get(scope);
        if (names == null) {
          names = new LinkedHashMap<String, RIdentifier>();
          myDeclarations.put(scope, names);
        }
        if (!names.containsKey(name)) names.put(name, identifier);
      }
    }
    super.visitRIdentifier(identifier);
  }

  /**
   * @return by scope element, the first declaration of each name in it
   */
  @NotNull
  Map<RPsiElement, Map<String, RIdentifier>> getDeclarationsMap() {
    return myDeclarations;
  }
}
