package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Calls that declare methods of a class or module at run time (RSpec matchers, Minitest expectations), by the short name of that class or module; the call types put them here.
 */
public class RubyDynamicMethodsDeclarationsIndex {
  public static final StubIndexKey<String, RPsiElement> KEY = StubIndexKey.createIndexKey("ruby.dynamic.methods.declarations");

  private RubyDynamicMethodsDeclarationsIndex() {
  }

  @NotNull
  public static Collection<RPsiElement> find(@NotNull Project project, @NotNull String name, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, name, project, scope);
  }
}
