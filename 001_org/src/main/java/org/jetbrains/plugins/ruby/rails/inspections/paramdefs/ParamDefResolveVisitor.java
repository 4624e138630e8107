package org.jetbrains.plugins.ruby.rails.inspections.paramdefs;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

/**
 * Sorts the value of a parameter by what a check against its definition can say of it: a plain
 * string or symbol literal is known as written and is checked; a value computed at run time
 * (a variable, a call, a string with #{...}) may well be right and is let be; an array or hash
 * stands where one value is expected.
 */
public class ParamDefResolveVisitor {
  private ParamDefResolveVisitor() {
  }

  /**
   * A string or symbol literal without substitutions.
   */
  public static boolean isPrimitiveElement(@Nullable final PsiElement element) {
    if (element instanceof RStringLiteral) {
      return !((RStringLiteral)element).hasExpressionSubstitutions();
    }
    if (element instanceof RSymbol) {
      final PsiElement content = ((RSymbol)element).getContent();
      return !(content instanceof RStringLiteral) || !((RStringLiteral)content).hasExpressionSubstitutions();
    }
    return false;
  }

  /**
   * A value known at run time only: a variable, a constant, a call, an indexing, a conditional or
   * grouped expression, or a string or symbol with substitutions.
   */
  public static boolean isProbablyAcceptible(@Nullable final PsiElement element) {
    if (element instanceof RStringLiteral || element instanceof RSymbol) {
      return !isPrimitiveElement(element);
    }
    return element instanceof RIdentifier || element instanceof RFid || element instanceof RConstant ||
           element instanceof RField || element instanceof RGlobalVariable || element instanceof RReference ||
           element instanceof RCall || element instanceof RArrayIndexing || element instanceof RTernaryExpression ||
           element instanceof RGroupedExpression || element instanceof RBoolBinExpression;
  }

  /**
   * An array or hash literal.
   */
  public static boolean isCompositeElement(@Nullable final PsiElement element) {
    return element instanceof RArray || element instanceof RAssocList;
  }
}
