package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

/**
 * Classes and modules by the last name part of what they inherit from: their superclass and the
 * modules they include or extend.
 */
public class RubyInheritanceIndex {
  public static final StubIndexKey<String, RContainer> KEY = StubIndexKey.createIndexKey("ruby.inheritance");

  private RubyInheritanceIndex() {
  }

  /**
   * Puts the modules that the container's own include and extend calls (those without another
   * receiver) mix in into the index.
   */
  public static void processIncludeAndExtendCalls(@NotNull RContainerStub stub, @NotNull IndexSink sink) {
    for (Object child : stub.getChildrenStubs()) {
      if (!(child instanceof RCallStub)) continue;
      final RCallStub call = (RCallStub)child;
      final RubyCallType callType = call.getCallType();
      if (!(callType instanceof RubyIncludeExtendCallType)) continue;
      final String command = call.getCommand();
      if (command != null && !RubyIncludeExtendCallType.getFQN(command).isEmpty()) continue;
      for (RStubName module : call.getArgumentsAsNames()) {
        if (module != null && !module.getBaseName().isEmpty()) {
          sink.occurrence(KEY, module.getBaseName());
        }
      }
    }
  }

  @NotNull
  public static Collection<RContainer> find(@NotNull Project project, @NotNull String name, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, name, project, scope);
  }
}
