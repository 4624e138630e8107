package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyBlock;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;

/**
 * The white space between two Ruby blocks on one line: one space after a comma and around an
 * assignment or a binary operator, none before a comma and inside parentheses and brackets, one
 * after def. Line breaks are always kept (they end statements in Ruby); elsewhere the space is
 * left as written.
 */
public class RubySpacingProcessor implements RubyTokenTypes {
  private static final TokenSet BINARY_EXPRESSIONS = TokenSet.create(
    RubyElementTypes.MATH_BINARY_EXPRESSION, RubyElementTypes.BOOL_BINARY, RubyElementTypes.BOOL_AND,
    RubyElementTypes.BOOL_OR, RubyElementTypes.BIT_EXPRESSION, RubyElementTypes.SHIFT_EXPRESSION,
    RubyElementTypes.BOOL_MATCHING);
  private static final TokenSet ASSIGNMENTS = TokenSet.create(
    RubyElementTypes.ASSIGNMENT_EXPRESSION, RubyElementTypes.SELF_ASSIGNMENT_EXPRESSION,
    RubyElementTypes.MULTI_ASSIGNMENT_EXPRESSION);
  private static final TokenSet OPENING = TokenSet.create(tLPAREN, tfLPAREN, tLBRACK, tfLBRACK);
  private static final TokenSet CLOSING = TokenSet.create(tRPAREN, tRBRACK);

  private RubySpacingProcessor() {
  }

  @Nullable
  public static Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2,
                                   @NotNull final CommonCodeStyleSettings settings) {
    final ASTNode left = extractNode(child1);
    final ASTNode right = extractNode(child2);
    if (left == null || right == null) {
      return null;
    }
    final IElementType leftType = left.getElementType();
    final IElementType rightType = right.getElementType();
    final ASTNode parent = left.getTreeParent();
    final IElementType parentType = parent != null ? parent.getElementType() : null;

    if (rightType == tCOMMA) {
      return createSpacing(0, settings);
    }
    if (leftType == tCOMMA) {
      return createSpacing(1, settings);
    }
    if (OPENING.contains(leftType) || CLOSING.contains(rightType)) {
      return createSpacing(0, settings);
    }
    if (leftType == kDEF) {
      return createSpacing(1, settings);
    }
    if (ASSIGNMENTS.contains(parentType) && (TokenBNF.tASSGNS.contains(leftType) || TokenBNF.tASSGNS.contains(rightType))) {
      return createSpacing(1, settings);
    }
    if (BINARY_EXPRESSIONS.contains(parentType) && (isOperator(left, parent) || isOperator(right, parent))) {
      return createSpacing(1, settings);
    }
    return null;
  }

  // The operator of a binary expression: a token between its two operands.
  private static boolean isOperator(@NotNull final ASTNode node, @NotNull final ASTNode parent) {
    return node.getFirstChildNode() == null && node != parent.getFirstChildNode() && node != parent.getLastChildNode();
  }

  private static Spacing createSpacing(final int spaces, @NotNull final CommonCodeStyleSettings settings) {
    return Spacing.createSpacing(spaces, spaces, 0, true, settings.KEEP_BLANK_LINES_IN_CODE);
  }

  /**
   * @return the tree node of a Ruby block, null for other blocks
   */
  @Nullable
  public static ASTNode extractNode(@Nullable final Block block) {
    return block instanceof RubyBlock ? ((RubyBlock)block).getNode() : null;
  }
}
