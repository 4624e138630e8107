/*
 * Registers the Rake calls desc, namespace and task as Ruby call types, each with its own icon for
 * namespace and task. namespace and task use an indexed call type that evaluates each argument to
 * a string and records it in the Ruby symbol name index. When an argument is a key-value
 * association, only its key text counts as the evaluated value.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.psi.stubs.IndexSink;

import icons.RubyIcons;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class RakeCallTypeProvider implements RubyCallTypeProvider {
  /**
   * desc is a plain call type rather than an indexed one, so its arguments are not recorded in the
   * symbol index.
   */
  public final static RubyCallType DESC =
    new RubyCallType("desc", false, false);
  /**
   * namespace passes true as the scope flag while task passes false; both get the indexing
   * behaviour below.
   */
  public final static RubyCallType NAMESPACE =
    new IndexedRakeCallType("namespace", true).withIcon(RakeIcons.RAKE_GROUP_ICON);
  public final static RubyCallType TASK =
    new IndexedRakeCallType("task", false).withIcon(RubyIcons.Rake.Rake_runConfiguration);

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    registry.registerCallTypes(NAMESPACE, DESC, TASK);
  }

  public static class IndexedRakeCallType extends RubyEvalCallType {
    public IndexedRakeCallType(@NonNls final String name, final boolean scope) {
      // Every indexed Rake call type passes true as the second flag to the base type; only the
      // scope flag differs between them.
      super(name, true, scope);
    }

    @Override
    public void indexStub(RPossibleCallStub<? extends RCall> stub, IndexSink sink) {
      // Each evaluated argument is indexed as a symbol name, so task and namespace names can be
      // found through RubySymbolNameIndex.
      for (String arg : stub.getEvaluatedArguments()) {
        sink.occurrence(RubySymbolNameIndex.KEY, arg);
      }
    }

    @Override
    public String evaluateArgument(@NotNull final RPsiElement element) {
      // For an argument written as a key-value pair, such as a task name followed by its
      // dependencies, the key text alone is the evaluated value, so the name gets indexed rather
      // than the whole pair.
      if (element instanceof RAssoc) {
        return ((RAssoc)element).getKeyText();
      } else {
        return super.evaluateArgument(element);
      }
    }
  }
}
