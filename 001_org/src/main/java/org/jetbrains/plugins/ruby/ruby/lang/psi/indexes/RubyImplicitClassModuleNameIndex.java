package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

/**
 * Classes and modules that a qualified definition declares without a definition of their own: for
 * "class A::B::C", A and A::B, by their full names, found at the definition of A::B::C.
 */
public class RubyImplicitClassModuleNameIndex {
  public static final StubIndexKey<String, RContainer> KEY = StubIndexKey.createIndexKey("ruby.implicit.class.module.name");

  private RubyImplicitClassModuleNameIndex() {
  }

  /**
   * Puts each leading part of the container's qualified name (all but the whole) in the index.
   */
  public static void sink(@NotNull RContainerStub stub, @NotNull IndexSink sink) {
    final List<String> path = stub.getStubName().getPath();
    for (int i = 1; i < path.size(); i++) {
      sink.occurrence(KEY, RNameUtilCore.getFullQualifiedNameByPath(path.subList(0, i)));
    }
  }

  @NotNull
  public static Collection<RContainer> find(@NotNull Project project, @NotNull String fullName, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, fullName, project, scope);
  }
}
