/*
 * Looks up Ruby definitions by name in a stub index. find asks the platform's StubIndex for the
 * elements filed under KEY for that name, limited to the given scope.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Every named definition (class, module, method, constant, variable, alias, and what calls
 * declare) by name.
 */
public class RubySymbolNameIndex {
  /**
   * Whatever fills the index must put its names under this same key, or find will not see them.
   */
  public static final StubIndexKey<String, RPsiElement> KEY = StubIndexKey.createIndexKey("ruby.symbol.name");

  private RubySymbolNameIndex() {
  }

  @NotNull
  public static Collection<RPsiElement> find(@NotNull Project project, @NotNull String name, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, name, project, scope);
  }
}
