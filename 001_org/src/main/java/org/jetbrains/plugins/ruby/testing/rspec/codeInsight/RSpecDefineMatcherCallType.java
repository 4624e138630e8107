/*
 * Call type for RSpec define and matcher calls that declare custom matchers. During symbol
 * processing it first checks that the call really is a matcher definition. A qualified command
 * must match one of the known RSpec::Matchers forms, and any other command must sit in a file
 * under an rspec lib path. It then adds the single evaluated argument as an instance method of the
 * RSpec::Matchers module. Stub indexing records the same name in the dynamic-method, symbol-name
 * and top-level indexes, and does so without the define-call check.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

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
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class RSpecDefineMatcherCallType extends RubyEvalCallType {
  public static final String DEFINE_ID = "define";
  public static final String MATCHER_ID = "matcher";
  public static final String RSPEC_MATCHERS_MODULE_SHORT_NAME = "Matchers";

  private static final String MATCHERS_MODULE_NAME = "RSpec::Matchers";
  private static final String MATCHERS_MODULE_FULL_NAME = "RSpec::Matchers";
  /**
   * These are the exact commands accepted once a command starts with RSpec::Matchers. Any other
   * command with that prefix is rejected.
   */
  private static final String[] DEFINE_MATCHER_METHODS = {
          "RSpec::Matchers.define", "RSpec::Matchers.matcher", "RSpec::Matchers::DSL.define", "RSpec::Matchers::DSL.matcher"
  };
  private static final String RSPEC_LIB_PATH = "/lib/rspec/";

  public RSpecDefineMatcherCallType(@NonNls String name) {
    super(name, true);
  }

  @Override
  public boolean process(Processor<Symbol> processor, Symbol parentSymbol, RCall psiElement, PsiElement accessToSymbol) {
    if (psiElement instanceof RCall) {
      final String command = psiElement.getCommand();
      final VirtualFile file = psiElement.getContainingFile().getVirtualFile();

      // Processing stops only when the processor asks it to. A call that is not a matcher
      // definition, or one with no usable name, lets processing continue.
      if (isRSpecDefineCall(command, file) && !processMatcherSymbol(processor, psiElement)) return false;
    }
    return true;
  }

  private static boolean isRSpecDefineCall(@NotNull final String command, @Nullable final VirtualFile file) {
    // For example, "RSpec::Matchers::DSL.matcher" equals an entry and passes, while
    // "RSpec::Matchers.alias_matcher" shares the prefix but matches no entry, so the method
    // returns false.
    if (command.startsWith(MATCHERS_MODULE_FULL_NAME)) {
      for (String defineMethod : DEFINE_MATCHER_METHODS) {
        if (defineMethod.equals(command)) return true;
      }
      return false;
    } else {
      // An unqualified define or matcher counts only inside a file whose URL contains /lib/rspec/.
      // Factory.define is excluded explicitly, and so is any call that has no virtual file.
      if (command.equals("Factory.define") || file == null) return false;
      final String fileUrl = file.getUrl();
      return fileUrl.contains(RSPEC_LIB_PATH);
    }
  }

  private static boolean processMatcherSymbol(Processor<Symbol> processor, RCall psiElement) {
    final  String matcherName = getMatcherName(psiElement.getEvaluatedCallArguments());

    if (matcherName == null) return true;

    // The matcher becomes an instance method of the RSpec::Matchers module symbol. If that module
    // is not found in the project, nothing is contributed and processing continues.
    final Symbol matchers = SymbolUtil.findSymbol(psiElement.getProject(), Type.MODULE,
                                                  MATCHERS_MODULE_NAME, null);
    if (matchers != null) {
      if (!processor.process(new PsiElementSymbol<>(psiElement, matcherName, Type.INSTANCE_METHOD, matchers))) return false;
    }
    return true;
  }

  @Nullable
  private static String getMatcherName(@NotNull final List<String> callArguments) {
    // The call must have exactly one evaluated argument, and it must be a valid method name. Zero
    // or two arguments, or a name that is not a method name, give null and make the call a no-op.
    if (callArguments.size() != 1) return null;

    final String name = callArguments.get(0);

    return TextUtil.isMethodName(name) ? name : null;
  }

  @Override
  public void indexStub(RPossibleCallStub<? extends RCall> stub, IndexSink sink) {
    // Unlike process, indexing does not call isRSpecDefineCall. Any define or matcher stub with a
    // valid single name is therefore indexed.
    final String matcherName = getMatcherName(stub.getEvaluatedArguments());

    if (matcherName == null) return;

    // The dynamic-method declaration is keyed by the short module name Matchers, while the matcher
    // name itself goes to the symbol-name index.
    sink.occurrence(RubyDynamicMethodsDeclarationsIndex.KEY, RSPEC_MATCHERS_MODULE_SHORT_NAME);

    sink.occurrence(RubySymbolNameIndex.KEY, matcherName);
    RubyTopLevelIndex.sinkIfNecessary(stub, matcherName, sink);
  }
}
