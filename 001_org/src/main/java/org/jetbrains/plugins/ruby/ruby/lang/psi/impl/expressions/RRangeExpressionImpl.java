/*
 * Types a range literal as the class Range, whatever its bounds are. getType goes through
 * TypeInferenceContext with this element, and computeType is what builds the Range type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RRangeExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * A range literal; its value is a Range.
 */
public class RRangeExpressionImpl extends RPsiElementBaseImpl implements RRangeExpression, RExpressionEx {
  public RRangeExpressionImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // The bounds are never read, so 1..n and 'a'..'z' both give the same Range class type, created
    // for this element.
    return RTypeFactory.createTypeClassName("Range", this);
  }
}
