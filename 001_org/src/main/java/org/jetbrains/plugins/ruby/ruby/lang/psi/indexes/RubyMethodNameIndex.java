package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Methods and singleton methods by name.
 */
public class RubyMethodNameIndex {
  public static final StubIndexKey<String, RContainer> KEY = StubIndexKey.createIndexKey("ruby.method.name");

  private RubyMethodNameIndex() {
  }

  /**
   * The methods found, as the element type the caller takes them as (methods are containers).
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public static <T extends RPsiElement> Collection<T> find(@NotNull Project project, @NotNull String name, GlobalSearchScope scope) {
    return (Collection)StubIndex.getInstance().get(KEY, name, project, scope);
  }
}
