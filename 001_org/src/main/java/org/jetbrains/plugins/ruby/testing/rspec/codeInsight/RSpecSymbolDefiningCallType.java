package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * let(:name) { ... }, let!(:name) { ... } and subject { ... } (or subject(:name) { ... }): each declares an
 * instance method of the example group (named by its first argument, "subject" for an unnamed subject) whose
 * value is that of the block.
 */
public class RSpecSymbolDefiningCallType extends RubyEvalCallType {
  @NonNls private static final String SUBJECT = "subject";

  public RSpecSymbolDefiningCallType(@NonNls @NotNull final String name) {
    super(name, true);
  }

  @Override
  public boolean process(final Processor<Symbol> processor, final Symbol parentSymbol, final RCall call,
                         final PsiElement accessToSymbol) {
    if (call == null) return true;
    final String name = getDefinedName(getCommandName(), call.getEvaluatedCallArguments());
    if (name == null) return true;
    if (!processor.process(new RSpecSubjectSymbol(call, name, parentSymbol))) return false;
    // a named subject is the subject too
    return !SUBJECT.equals(getCommandName()) || SUBJECT.equals(name) || processor.process(new RSpecSubjectSymbol(call, SUBJECT, parentSymbol));
  }

  @Override
  public void indexStub(final RPossibleCallStub<? extends RCall> stub, final IndexSink sink) {
    final String name = getDefinedName(getCommandName(), stub.getEvaluatedArguments());
    if (name != null) {
      sink.occurrence(RubySymbolNameIndex.KEY, name);
    }
  }

  /**
   * The name of the method the call declares; null when the name given is not a method name, or none is
   * given to let.
   */
  @Nullable
  private static String getDefinedName(@NotNull final String command, @NotNull final List<String> arguments) {
    if (arguments.isEmpty()) {
      return SUBJECT.equals(command) ? SUBJECT : null;
    }
    final String name = arguments.get(0);
    return TextUtil.isMethodName(name) ? name : null;
  }

  /**
   * The method a let or subject call declares; its value's type is that of the call's block.
   */
  public static class RSpecSubjectSymbol extends PsiElementSymbol<RCall> {
    public RSpecSubjectSymbol(@NotNull final RCall call, @NotNull final String name, @Nullable final Symbol parent) {
      super(call, name, Type.INSTANCE_METHOD, parent);
    }
  }
}
