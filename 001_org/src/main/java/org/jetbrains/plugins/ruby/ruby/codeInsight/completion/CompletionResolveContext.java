/*
 * Maps each completion context to a symbol filter that decides which symbols completion may offer.
 * The module and class-or-module contexts reuse existing type filters. The exception context
 * accepts only class symbols that are the top-level Exception or reach it through their superclass
 * chain, with superclasses resolved from the invocation point.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.util.containers.Stack;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public enum CompletionResolveContext {
  MODULE_REQUIRED, CLASS_OR_MODULE_REQUIRED, EXCEPTION_REQUIRED;

  public SymbolFilter getFilter(final RPsiElement invocationPoint) {
    if (this == MODULE_REQUIRED) {
      return Type.MODULE.getFilter();
    }
    else if (this == CLASS_OR_MODULE_REQUIRED) {
      return Types.MODULE_OR_CLASS.getFilter();
    }
    else {
      // The anonymous filter captures invocationPoint, so superclass lookups during filtering
      // resolve from where completion was invoked.
      return new SymbolFilter() {
        @Override
        public boolean accept(@NotNull final Symbol symbol) {
          return symbol.getType() == Type.CLASS && (isExceptionClass(symbol) || isSubclassOfException(symbol, invocationPoint));
        }
      };
    }
  }

  /**
   * Walks the superclass chain with an explicit stack; the processed set keeps a repeated or
   * cyclic superclass link from looping forever. For C < B < Exception, it pops C, then B, then
   * Exception, and returns true.
   */
  private static boolean isSubclassOfException(final Symbol symbol, final RPsiElement element) {
    Set<Symbol> processed = new HashSet<Symbol>();
    Stack<Symbol> stack = new Stack<Symbol>();
    stack.push(symbol);
    while (!stack.isEmpty()) {
      Symbol s = stack.pop();
      if (processed.contains(s)) {
        continue;
      }

      processed.add(s);

      if (s.getType() != Type.CLASS) {
        continue;
      }

      if (isExceptionClass(s)) {
        return true;
      }

      // Only a ClassModuleSymbol exposes a superclass, so any other class symbol ends the walk
      // with no match.
      if (s instanceof ClassModuleSymbol) {
        Symbol superClass = ((ClassModuleSymbol)s).getSuperClassSymbol(element);
        if (superClass != null) {
          stack.push(superClass);
        }
      }
    }
    return false;
  }

  /**
   * Needs both a top-level symbol and the exact name, so a nested Foo::Exception does not count.
   */
  private static boolean isExceptionClass(Symbol s) {
    return SymbolUtil.isTopLevelSymbol(s) && "Exception".equals(s.getName());
  }
}
