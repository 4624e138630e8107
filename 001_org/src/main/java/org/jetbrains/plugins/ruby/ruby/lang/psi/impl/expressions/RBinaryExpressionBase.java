/*
 * Base for Ruby binary-expression PSI nodes: the operator is the first child in the
 * binary-operator token set, and the nearest Ruby PSI siblings before and after it are the left
 * and right operands. The operator also decides how the reference is built. Types go through
 * TypeInferenceContext, with TypeInferenceHelper as the default inference that subclasses replace.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceHelper;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

abstract public class RBinaryExpressionBase extends RPsiElementBaseImpl implements RBinaryExpression, RExpressionEx {

  /**
   * Used only to find the operator child.
   */
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RBinaryExpressionBase(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRBinaryExpression(this);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull 
  public IElementType getOperationType() {
    return getOperation().getNode().getElementType();
  }

  @NotNull
  private PsiElement getOperation() {
    // Index 0 takes the first child in BNF.tBINARY_OPS; the operator is looked up again on each
    // call rather than cached.
    final PsiElement operation = psiUtil.getChildByFilter(this, BNF.tBINARY_OPS, 0);
    assert operation != null : "No binary operation found for expression " + getText() + " in " + getContainingFile().getName();
    return operation;
  }

  @NotNull
  public RPsiElement getLeftOperand() {
    // Operands are the nearest RPsiElement siblings around the operator, so non-Ruby children such
    // as whitespace are skipped: in "a + b", "a" is left and "b" is right.
    return PsiTreeUtil.getPrevSiblingOfType(getOperation(), RPsiElement.class);
  }

  @Nullable
  public RPsiElement getRightOperand() {
    return PsiTreeUtil.getNextSiblingOfType(getOperation(), RPsiElement.class);
  }

  public PsiReference getReference() {
    // For != and !~ the text of == or =~ is passed as an extra argument; every other operator
    // builds the reference from its own token only.
    if (getOperation().getText().equals(RubyTokenTypes.tNEQ.toString())) {
      return new RQualifiedReference(this, getLeftOperand(), getOperation(), RubyTokenTypes.tEQ.toString());
    }
    if (getOperation().getText().equals(RubyTokenTypes.tNMATCH.toString())) {
      return new RQualifiedReference(this, getLeftOperand(), getOperation(), RubyTokenTypes.tMATCH.toString());
    }
    return new RQualifiedReference(this, getLeftOperand(), getOperation());
  }

  @NotNull
  public RType getType() {
    // getType passes this element to TypeInferenceContext; computeType delegates the inference to
    // TypeInferenceHelper.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    return TypeInferenceHelper.inferBinaryExpressionType(this);
  }
}
