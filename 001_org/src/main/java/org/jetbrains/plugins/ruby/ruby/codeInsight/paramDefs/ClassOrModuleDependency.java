/*
 * Resolves a parameter's dependent value to the first of several Ruby class or module names that
 * names an existing symbol, searched relative to the context's value element. Each name is
 * converted from qualified form to a path before lookup. The PSI element of the first hit is
 * returned, or null if no name resolves.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.google.common.collect.Sets;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;

public class ClassOrModuleDependency implements ParamDependency<PsiElement> {
  /**
   * Stored as a hash set, so duplicate names collapse and the order in which names are tried is
   * unspecified.
   */
  private final Collection<? extends String> classNames;
  private final boolean classOnly;

  public ClassOrModuleDependency(@NotNull String fqn, boolean classOnly) {
    this(Collections.singleton(fqn), classOnly);
  }

  public ClassOrModuleDependency(@NotNull Collection<String> fqns, boolean classOnly) {
    // Checked only when assertions are enabled; with an empty set, getValue would always return
    // null.
    assert !fqns.isEmpty() : "list of classes must not be empty";
    classNames = Sets.newHashSet(fqns);
    this.classOnly = classOnly;
  }

  @Override
  @Nullable
  public PsiElement getValue(ParamContext context) {
    for (String className : classNames) {
      final Project project = context.getProject();
      // True searches class symbols only; false searches module symbols, then class symbols.
      final TypeSet typeSet = classOnly ? Type.CLASS.asSet() : Type.MODULE.asSet();
      final Symbol sym = SymbolUtil.findSymbol(project, typeSet, RNameUtil.qualifiedNameToPath(className), context.getValueElement());
      if (sym != null) return sym.getPsiElement();
      // The class fallback runs for each name, so a module miss for one name is retried as a class
      // before the loop moves on.
      if (!classOnly) {
        final Symbol classSym = SymbolUtil.findSymbol(project, Type.CLASS.asSet(), RNameUtil.qualifiedNameToPath(className), context.getValueElement());
        if (classSym != null) return classSym.getPsiElement();
      }
    }
    return null;
  }
}
