package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RTopLevelContainerStub;

/**
 * Definitions made at the top level of a file (or of the Ruby code of a template), by name.
 */
public class RubyTopLevelIndex {
  public static final StubIndexKey<String, RPsiElement> KEY = StubIndexKey.createIndexKey("ruby.top.level");

  private RubyTopLevelIndex() {
  }

  /**
   * Puts the name in the index when the stub stands right under its file's (or template's)
   * top-level container.
   */
  public static void sinkIfNecessary(@NotNull StubElement stub, @NotNull String name, @NotNull IndexSink sink) {
    if (isTopLevel(stub)) {
      sink.occurrence(KEY, name);
    }
  }

  private static boolean isTopLevel(@NotNull StubElement stub) {
    final StubElement parent = stub.getParentStub();
    // The root of a stub tree is its file's stub.
    return parent == null || parent.getParentStub() == null || parent instanceof RTopLevelContainerStub;
  }

  @NotNull
  public static Collection<RPsiElement> find(@NotNull Project project, @NotNull String name, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, name, project, scope);
  }
}
