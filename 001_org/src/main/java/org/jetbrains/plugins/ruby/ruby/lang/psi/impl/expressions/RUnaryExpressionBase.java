/*
 * Represents a Ruby unary expression in the syntax tree. It finds the operand as the first Ruby
 * element child and reads the operator from the first child token that matches the unary-operator
 * set. It maps that operator to the name of the Ruby method it invokes. Type queries go through
 * the inference context, while computeType hands the actual inference to the helper.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceHelper;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RUnaryExpressionBase extends RPsiElementBaseImpl implements RUnaryExpression, RExpressionEx {

  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();


  public RUnaryExpressionBase(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get the unary-specific callback; any other visitor falls back to the generic
    // element handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRUnaryExpression(this);
    } else {
      super.accept(visitor);
    }
  }

  @Nullable
  public RPsiElement getElement() {
    // Returns null when no child of this type exists.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }

  @NotNull
  public IElementType getOperationType() {
    // Index 0 picks the first matching operator token.
    final PsiElement op = psiUtil.getChildByFilter(this, TokenBNF.tUNARY_OPS, 0);
    // A missing operator breaks the non-null contract; with assertions off, the next line throws
    // NullPointerException instead.
    assert op != null;
    return op.getNode().getElementType();
  }

  @NotNull
  public String getOperationName() {
    final IElementType operationType = getOperationType();
    // The symbol and the keyword form both resolve to the same method name.
    if (operationType == RubyTokenTypes.tEXCLAMATION || operationType == RubyTokenTypes.kNOT) {
      return "!";
    } else if (operationType == RubyTokenTypes.tUPLUS) {
      // Ruby names unary plus and minus "+@" and "-@", which keeps them apart from the binary
      // operators.
      return "+@";
    } else if (operationType == RubyTokenTypes.tUMINUS) {
      return "-@";
    }

    // Any other operator uses the raw text of the first child, so the operator is expected to come
    // first.
    return getFirstChild().getText();
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    return TypeInferenceHelper.inferUnaryExpressionType(this);
  }
}
