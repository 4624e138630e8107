package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

/**
 * class_eval (and module_eval) calls with a block by the name of the class or module they open.
 */
public class RubyClassEvalIndex {
  public static final StubIndexKey<String, RBlockCall> KEY = StubIndexKey.createIndexKey("ruby.class.eval");

  private RubyClassEvalIndex() {
  }

  @NotNull
  public static Collection<RBlockCall> find(@NotNull Project project, @NotNull String name, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, name, project, scope);
  }
}
