package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * include and extend calls by the name of the module they mix in; their call types put them here.
 */
public class RubyIncludeExtendIndex {
  public static final StubIndexKey<String, RCall> KEY = StubIndexKey.createIndexKey("ruby.include.extend");

  private RubyIncludeExtendIndex() {
  }

  @NotNull
  public static Collection<RCall> find(@NotNull Project project, @NotNull String name, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, name, project, scope);
  }
}
