/*
 * PSI element for a run of string literal children that act as one String-typed expression.
 * getType asks TypeInferenceContext for a cached type, and computeType supplies one when nothing
 * is cached. getContent joins the contents of the literal children into one string.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStrings;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RStringsImpl extends RPsiElementBaseImpl implements RStrings, RExpressionEx {

  public RStringsImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // The type is the String class whatever the children hold, so no child is inspected here.
    return RTypeFactory.createTypeClassName("String", this);
  }

  public String getContent() {
    final StringBuilder builder = new StringBuilder();
    final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();
    // Only children that getChildrenByFilter matches as RStringLiteral are joined, in the order it
    // returns them and with no separator; if none match, the result is an empty string.
    for (RStringLiteral stringLiteral : psiUtil.getChildrenByFilter(this, RStringLiteral.class)) {
      builder.append(stringLiteral.getContent());
    }
    return builder.toString();
  }
}
