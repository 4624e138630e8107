/*
 * Shared base for numeric literal PSI elements that works out their Ruby class. getType serves the
 * result through the type inference cache, and computeType does the actual work: it starts from
 * the subclass's default class name and replaces it when the literal carries a trailing identifier
 * modifier.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RNumericConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public abstract class RNumericConstantBase extends RPsiElementBaseImpl implements RNumericConstant, RExpressionEx{
  @NotNull
  private final String defaultType;
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RNumericConstantBase(final ASTNode node, @NotNull final String defaultType) {
    super(node);
    this.defaultType = defaultType;
  }

  @NotNull
  public final RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public final RType computeType() {
    // With no modifier the default holds: Float for float literals and Fixnum for integers. A
    // modifier "i" or "ri" gives Complex, and "r" gives Rational, so 3r is Rational. Any other
    // modifier text keeps the default.
    String rubyType = defaultType;

    final PsiElement modifier = getModifier();
    if (modifier != null) {
      final String modText = modifier.getText();
      if ("i".equals(modText) || "ri".equals(modText)) {
        rubyType = "Complex";
      } else if ("r".equals(modText)) {
        rubyType = "Rational";
      }
    }

    return RTypeFactory.createTypeClassName(rubyType, this);
  }

  public final String getContent() {
    return getText();
  }

  @Nullable
  public PsiElement getModifier() {
    // The modifier is the first child token of identifier type, at index 0, or null when the
    // literal has none.
    return psiUtil.getChildByFilter(this, RubyTokenTypes.tIDENTIFIER, 0);
  }
}
