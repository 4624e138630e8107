/*
 * Teaches Ruby code insight about matchers that minitest defines at runtime through
 * infect_an_assertion. A call such as infect_an_assertion :assert_equal, :must_equal yields an
 * instance method named by its second argument, owned by the Expectations module. indexStub
 * records that name in the stub indexes so the method can be found across files. process builds
 * the matching symbol when a call is resolved. Both go through getMatcherName, so the indexed name
 * and the resolved name come from the same rule.
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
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
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyDynamicMethodsDeclarationsIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public final class MinitestCallTypeProvider implements RubyCallTypeProvider {

  /**
   * The key written to the dynamic-methods index, while the two qualified names below are used to
   * resolve the actual module.
   */
  @NonNls private static final String expectationsSimpleName = "Expectations";
  @NonNls private static final String miniTestExpectationsModuleName = "MiniTest::Expectations";
  @NonNls private static final String minitestExpectationsModuleName = "Minitest::Expectations";

  @Override
  public void registerCallTypes(RubyCallTypeRegistry registry) {
    registry.registerCallType(new InflectAnAssertionCallType());
  }

  /**
   * Registered under the bare name infect_an_assertion; the second constructor argument is passed
   * to the base eval call type unchanged.
   */
  private static final class InflectAnAssertionCallType extends RubyEvalCallType {

    private static final String infectAssertionName = "infect_an_assertion";
    private static final String qualifiedInfectAssertionName = "Object.infect_an_assertion";

    public InflectAnAssertionCallType() {
      super(infectAssertionName, true);
    }

    @Override
    public boolean process(Processor<Symbol> processor, Symbol hint, RCall call, PsiElement element) {
      if (call != null) {
        String command = call.getCommand();

        VirtualFile file = call.getContainingFile().getVirtualFile();
        assert file != null;

        // The registered name is only a first filter, so the full command text is checked again
        // here.
        if (!isInflectAssertionCall(command)) {
          return true;
        }

        return processDynamicMatcherRegistrationMethod(processor, call);
      }
      return true;
    }

    private static boolean processDynamicMatcherRegistrationMethod(
      @NotNull Processor<Symbol> processor,
      @NotNull RCall call
    ) {
      final String matcherName = getMatcherName(call.getEvaluatedCallArguments());
      if (matcherName == null) {
        return true;
      }

      Symbol expectationsModule = getExpectationsModule(call.getProject());
      if (expectationsModule == null) {
        return true;
      }

      // The symbol is anchored at the call itself, so navigating to the matcher lands on the
      // infect_an_assertion line.
      return processor.process(new PsiElementSymbol<PsiElement>(call, matcherName, Type.INSTANCE_METHOD, expectationsModule));
    }

    /**
     * Accepts the bare name, Object.infect_an_assertion, or any receiver text that TextUtil treats
     * as a constant or colon-qualified reference.
     */
    private static boolean isInflectAssertionCall(@NotNull String command) {
      if (infectAssertionName.equals(command)) {
        return true;
      }

      if (qualifiedInfectAssertionName.equals(command)) {
        return true;
      }

      // For "Foo::Bar.infect_an_assertion" the index is 9, and substring(0, 8) drops the separator
      // to give "Foo::Bar", which is then checked.
      int index = command.indexOf(infectAssertionName);
      if (index != -1) {
        final String maybeQualifier = command.substring(0, index - 1);
        return TextUtil.isCIDOrColonQualifiedReference(maybeQualifier);
      }

      return false;
    }

    @Nullable
    private static String getMatcherName(@NotNull List<String> callArguments) {
      // The matcher is the second argument (index 1), so calls with fewer than two evaluated
      // arguments define nothing.
      if (callArguments.size() < 2) {
        return null;
      }

      final String matcherName = callArguments.get(1);
      // Arguments that are not valid Ruby method names, for example text that could not be
      // evaluated to a plain identifier, are ignored.
      if (!TextUtil.isMethodName(matcherName)) {
        return null;
      }

      return matcherName;
    }

    @Override
    public void indexStub(RPossibleCallStub<? extends RCall> stub, IndexSink sink) {
      String matcherName = getMatcherName(stub.getEvaluatedArguments());
      if (matcherName == null) {
        return;
      }

      // The module key is the simple name "Expectations", so one entry covers both the Minitest
      // and MiniTest spellings.
      sink.occurrence(RubyDynamicMethodsDeclarationsIndex.KEY, expectationsSimpleName);
      sink.occurrence(RubySymbolNameIndex.KEY, matcherName);

      // RubyTopLevelIndex decides whether this stub's matcher also needs a top-level entry.
      RubyTopLevelIndex.sinkIfNecessary(stub, matcherName, sink);
    }
  }

  @Nullable
  private static Symbol getExpectationsModule(@NotNull Project project) {
    // The Minitest spelling is tried first and MiniTest only as a fallback; null from both means
    // no symbol is made.
    Symbol result = SymbolUtil.findSymbol(project, Type.MODULE, minitestExpectationsModuleName, null);
    if (result != null) {
      return result;
    }

    return SymbolUtil.findSymbol(project, Type.MODULE, miniTestExpectationsModuleName, null);
  }
}
