/*
 * Registers RSpec-specific call types with the Ruby call-type registry. They cover require of
 * rspec files, helper_name, custom matcher definitions, let, let! and subject, and methods that
 * define examples. Three eval call types share processExampleCall. It turns the call's first
 * evaluated argument into a class-method symbol under the parent symbol, but only when that name
 * is a valid method name and an RSpec 2.x default example group base class exists in the project.
 * The matcher and let/subject call types delegate their behaviour to RSpecDefineMatcherCallType
 * and RSpecSymbolDefiningCallType.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols.RSpecExampleGroupContextSymbol;

public class RSpecCallTypeProvider implements RubyCallTypeProvider {
  private static final String REQUIRE_RSPEC_ID = "require_rspec";

  /**
   * An anonymous RubyFileCallType subclass fixes the prefix to "rspec/" and allows array indexing.
   * withIcon attaches the aspect node icon to the resulting call type.
   */
  public static RubyCallType REQUIRE_RSPEC_CALL = new RubyFileCallType(REQUIRE_RSPEC_ID) {
    @Override
    public String getPrefix() {
      return "rspec/";
    }

    @Override
    public boolean canBeArrayIndexing() {
      return true;
    }
  }.withIcon(AllIcons.Nodes.Aspect);

  /**
   * Requests evaluated arguments. evaluateArgument yields the element's text only for symbols and
   * string literals and an empty string for any other argument, so a helper_name given a variable
   * or a method call does not expose its text.
   */
  public static RubyCallType HELPER_NAME_CALL = new RubyCallType("helper_name", true) {
    @Override
    public boolean isNeedEvaluatedArguments() {
      return true;
    }

    @Nullable
    @Override
    public String evaluateArgument(@NotNull RPsiElement element) {
      if (!isValidElementForHelperName(element)) {
        return "";
      }

      final RubyPsiUtil rubyPsiUtil = RubyPsiUtil.getInstance();
      return rubyPsiUtil.getElementText(element);
    }
  };
  public static RubyCallType DYNAMIC_MATCHER_METHOD_DEFINE_CALL = new RSpecDefineMatcherCallType(RSpecDefineMatcherCallType.DEFINE_ID);
  public static RubyCallType DYNAMIC_MATCHER_METHOD_MATCHER_CALL = new RSpecDefineMatcherCallType(RSpecDefineMatcherCallType.MATCHER_ID);

  /**
   * let, let! and subject use the same symbol-defining type and differ only in the call name each
   * one is registered under.
   */
  public static RubyCallType LET_CALL = new RSpecSymbolDefiningCallType("let");
  public static RubyCallType LET_BEFORE_CALL = new RSpecSymbolDefiningCallType("let!");
  public static RubyCallType SUBJECT_CALL = new RSpecSymbolDefiningCallType("subject");

  /**
   * define_example_method, define_example_group_method and alias_example_to all introduce their
   * new method name the same way, through processExampleCall.
   */
  public static RubyCallType DEFINE_EXAMPLE_METHOD_CALL = new RubyEvalCallType("define_example_method",
                                                                                    true) {
    @Override
    public boolean process(Processor<Symbol> processor, Symbol parentSymbol, RCall psiElement, PsiElement accessToSymbol) {
      return processExampleCall(processor, parentSymbol, psiElement);
    }
  };
  /**
   * This field is private, unlike its siblings, so outside this class it is reachable only through
   * the registry.
   */
  private static RubyCallType DEFINE_EXAMPLE_GROUP_METHOD_CALL = new RubyEvalCallType("define_example_group_method",
                                                                                    true, true) {
    @Override
    public boolean process(Processor<Symbol> processor, Symbol parentSymbol, RCall psiElement, PsiElement accessToSymbol) {
      return processExampleCall(processor, parentSymbol, psiElement);
    }
  };

  public static RubyCallType ALIAS_EXAMPLE_TO_CALL = new RubyEvalCallType("alias_example_to",
                                                                          true) {
    @Override
    public boolean process(Processor<Symbol> processor, Symbol parentSymbol, RCall psiElement, PsiElement accessToSymbol) {
      return processExampleCall(processor, parentSymbol, psiElement);
    }
  };

  @Override
  public void registerCallTypes(RubyCallTypeRegistry registry) {
    // All ten call types are registered in this single call, and a type left out here is never
    // registered by this provider.
    registry.registerCallTypes(REQUIRE_RSPEC_CALL, HELPER_NAME_CALL,
                               DEFINE_EXAMPLE_GROUP_METHOD_CALL, DEFINE_EXAMPLE_METHOD_CALL, ALIAS_EXAMPLE_TO_CALL,
                               DYNAMIC_MATCHER_METHOD_DEFINE_CALL,
                               DYNAMIC_MATCHER_METHOD_MATCHER_CALL, LET_CALL, LET_BEFORE_CALL, SUBJECT_CALL);
  }

  /**
   * Accepts only Ruby symbols and string literals, such as :users or "users", as helper_name
   * arguments. Every other element kind is rejected.
   */
  public static boolean isValidElementForHelperName(RPsiElement element) {
    if (element instanceof RSymbol) {
      return true;
    }
    if (element instanceof RStringLiteral) {
      return true;
    }
    return false;
  }

  private static boolean processExampleCall(Processor<Symbol> processor, Symbol parentSymbol, RCall psiElement) {
    // Only the first evaluated argument matters. With no arguments nothing is contributed and
    // processing continues by returning true.
    final List<String> arguments = psiElement.getEvaluatedCallArguments();
    if (!arguments.isEmpty()) {
      final String name = arguments.get(0);
      // Both checks must pass. For example, a first argument that evaluates to focus, in a project
      // where the RSpec 2.x base class is found, yields a class method focus under parentSymbol.
      // If that class is missing, nothing is added.
      if (TextUtil.isMethodName(name) &&
          RSpecExampleGroupContextSymbol.getDefaultExampleGroupBaseClass_RSpec2x(parentSymbol.getProject()) != null) {
        // Under the Processor contract a false result means the consumer wants to stop, so it is
        // passed straight back to the caller.
        if (!processor.process(new PsiElementSymbol<>(psiElement, name, Type.CLASS_METHOD, parentSymbol))) return false;
      }
    }
    return true;
  }
}
