/*
 * Looks up class and module definitions in a stub index keyed by the final segment of their name,
 * so A::B::Foo and a top-level Foo share the key Foo. find returns the hits for one key within a
 * scope, and getAll walks every key and merges those hits.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Classes and modules by the last part of their name.
 */
public class RubyClassModuleNameIndex {
  public static final StubIndexKey<String, RContainer> KEY = StubIndexKey.createIndexKey("ruby.class.module.name");

  private RubyClassModuleNameIndex() {
  }

  @NotNull
  public static Collection<RContainer> find(@NotNull Project project, @NotNull String name, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, name, project, scope);
  }

  /**
   * Every class and module of the scope's files.
   */
  @NotNull
  public static Collection<RContainer> getAll(@NotNull Project project, GlobalSearchScope scope) {
    final List<RContainer> result = new ArrayList<RContainer>();
    // getAllKeys takes no scope, so it yields the keys of the whole project; find then limits each
    // key's containers to the scope, and a key with no hits there adds nothing.
    for (String name : StubIndex.getInstance().getAllKeys(KEY, project)) {
      result.addAll(find(project, name, scope));
    }
    return result;
  }
}
