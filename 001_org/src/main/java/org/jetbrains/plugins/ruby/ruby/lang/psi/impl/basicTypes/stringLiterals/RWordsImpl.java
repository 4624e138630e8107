package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for a word or symbol list: %w[a b], %W[a #{b}], %i[a b], %I[a #{b}]. It is an Array.
 */
public class RWordsImpl extends RPsiElementBaseImpl implements RWords, RExpressionEx {
  public RWordsImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      // %i lists are symbols, %I lists symbols with substitutions; word lists have no method of their own.
      final Object type = getNode().getElementType();
      if (type == Ruby19ElementTypes.NI_SYMBOLS) {
        ((RubyElementVisitor) visitor).visitRSymbols(this);
      } else if (type == Ruby19ElementTypes.SYMBOLS) {
        ((RubyElementVisitor) visitor).visitRDSymbols(this);
      } else {
        ((RubyElementVisitor) visitor).visitElement(this);
      }
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    return RTypeFactory.createTypeClassName("Array", this);
  }
}
