package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * Shared base for string-like literals: the content is every child between the opening and the
 * closing delimiter (a heredoc body has neither), and the type is the String class.
 */
public abstract class RStringLiteralBase extends RPsiElementBaseImpl implements RStringLiteral, RExpressionEx {

  public RStringLiteralBase(final ASTNode node) {
    super(node);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    return RTypeFactory.createTypeClassName("String", this);
  }

  public boolean hasExpressionSubstitutions() {
    for (PsiElement element : getPsiContent()) {
      if (element instanceof RExpressionSubstitution) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public String getContent() {
    final StringBuilder builder = new StringBuilder();
    for (PsiElement element : getPsiContent()) {
      builder.append(element.getText());
    }
    return builder.toString();
  }

  @NotNull
  public List<PsiElement> getPsiContent() {
    final List<PsiElement> content = new ArrayList<PsiElement>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      final ASTNode node = child.getNode();
      final IElementType type = node != null ? node.getElementType() : null;
      if (!isBeginning(type) && !isEnding(type)) {
        content.add(child);
      }
    }
    return content;
  }

  /**
   * @return whether a child of this type opens the literal
   */
  /**
   * @return the token the literal opens with (a quote, %q(...), a backtick), or null
   */
  @Nullable
  public PsiElement getStringBeginning() {
    final PsiElement first = getFirstChild();
    return first != null && isBeginning(first.getNode().getElementType()) ? first : null;
  }

  /**
   * @return the token that closes the literal, null while it is missing
   */
  @Nullable
  public PsiElement getStringEnding() {
    final PsiElement last = getLastChild();
    return last != null && last != getFirstChild() && isEnding(last.getNode().getElementType()) ? last : null;
  }

  protected boolean isBeginning(@Nullable final IElementType type) {
    return TokenBNF.tSTRINGS_BEGINNINGS.contains(type) || RubyTokenTypes.tXSTRING_BEG == type;
  }

  /**
   * @return whether a child of this type closes the literal
   */
  protected boolean isEnding(@Nullable final IElementType type) {
    return RubyTokenTypes.tSTRING_END == type;
  }
}
