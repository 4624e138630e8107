/*
 * Computes formatter indents for Ruby code. getChildIndent picks the indent of an existing child
 * node under a RubyBlock, and getNewChildIndent picks the indent for a child inserted at a
 * sub-block index. In both, the checks run in order and the first match returns, so moving a check
 * changes which rule wins. Normal indents go through getErbAwareIndent, which gives a fixed space
 * indent of INDENT_SIZE inside ERb-hosted Ruby instead of a normal indent.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyFile;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyBlock;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.indent.RIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

public final class RubyIndentProcessor implements RubyTokenTypes {
  @NotNull
  public static Indent getChildIndent(@NotNull final RubyBlock parent,
                                      final CommonCodeStyleSettings settings,
                                      @Nullable final ASTNode prev,
                                      @NotNull final ASTNode blockNode) {

    final CommonCodeStyleSettings.IndentOptions options = settings.getIndentOptions();
    assert options != null;
    final PsiElement parentPsi = parent.getNode().getPsi();
    final PsiElement childPsi = blockNode.getPsi();
    final IElementType childType = blockNode.getElementType();

    final boolean relativeIndents = options.USE_RELATIVE_INDENTS;

    if (parentPsi instanceof RFile)
      return Indent.getNoneIndent(); //prohibits indenting top classes

    // Heredoc bodies, heredoc terminators and block comments get an absolute none indent, which
    // ignores every enclosing block's indent, so their text is never shifted.
    if (childPsi instanceof RHeredocValue || childType == tHEREDOC_END || childType == tBLOCK_COMMENT) {
      return Indent.getAbsoluteNoneIndent();
    }

    // A line comment whose previous tree sibling ends with a newline starts its own line and is
    // pinned to column zero. Other line comments take the parent's indent when the parent is a
    // code block, compound statement or container; if none of these match, they fall through to
    // the general rules below.
    if (childType == TLINE_COMMENT) {
      final ASTNode treePrev = blockNode.getTreePrev();
      if (treePrev != null && treePrev.getText().endsWith("\n")) {
        return Indent.getAbsoluteNoneIndent();
      }

      if (parentPsi instanceof RCodeBlock) {
        return getElementIndent(settings, parentPsi);
      }

      if (parentPsi instanceof RIndentCOMPSTMT || parentPsi instanceof RContainer) {
        return getErbAwareIndent(settings, parentPsi, relativeIndents);
      }
    }

    // The argument list directly under a call or array gets no indent of its own. The list's
    // children are caught by the second check, where the parent is the list and the grandparent is
    // the call or array, and they get a continuation indent.
    if (isExpressionListArgument(parentPsi, childPsi)) {
      return Indent.getNoneIndent();
    } else if (isExpressionListArgument(parentPsi.getParent(), parentPsi)) {
      return Indent.getContinuationIndent();
    }

    if (parentPsi instanceof RDotReference) {
      return Indent.getNoneIndent();
    }

    // A child after a token in tCONTINUATION_INDENT gets a continuation indent. Closing braces are
    // excluded so they line up with their opening line. Body and compound statements are also
    // excluded, because the checks below give them a block indent.
    if (prev != null && !TokenBNF.tRBRACES.contains(childType)) {
      if (TokenBNF.tCONTINUATION_INDENT.contains(prev.getElementType())) {
        if (!(childPsi instanceof RBodyStatement) && !(childPsi instanceof RCompoundStatement)) {
          return Indent.getContinuationIndent();
        }
      }
    }

    // Code blocks go through getElementIndent, which ignores USE_RELATIVE_INDENTS; other
    // compound-statement holders honour that setting.
    if (parentPsi instanceof RIndentCOMPSTMT && childPsi instanceof RCompoundStatement) {
      if (!(parentPsi instanceof RCodeBlock)) {
        return getErbAwareIndent(settings, parentPsi, relativeIndents);
      } else {
        return getElementIndent(settings, parentPsi);
      }
    }

    // When and else branches are indented under case only when INDENT_WHEN_CASES is set; otherwise
    // they end at the none indent below.
    if (settings.INDENT_WHEN_CASES && parentPsi instanceof RCaseStatement &&
        (childPsi instanceof RWhenCase || childPsi instanceof RElseBlock)) {
      return getErbAwareIndent(settings, parentPsi, relativeIndents);
    }

    return Indent.getNoneIndent();
  }

  /**
   * True only when the child is an RListOfExpressions directly under a call or array; a null
   * parent fails both instanceof tests and yields false.
   */
  private static boolean isExpressionListArgument(PsiElement parentPsi, PsiElement childPsi) {
    return childPsi instanceof RListOfExpressions &&
        (parentPsi instanceof RCall || parentPsi instanceof RArray);

  }

  /**
   * Same as getErbAwareIndent but always non-relative.
   */
  private static Indent getElementIndent(final CommonCodeStyleSettings settings, final PsiElement parentPsi) {
    return getErbAwareIndent(settings, parentPsi, false);
  }

  private static Indent getErbAwareIndent(final CommonCodeStyleSettings settings, final PsiElement parentPsi, final boolean relativeIndents) {
    // In ERb-hosted Ruby a space indent of exactly INDENT_SIZE is used rather than a normal
    // indent.
    if (parentPsi.getContainingFile() instanceof ERbRubyFile) {
      final CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions();
      assert indentOptions != null;
      return Indent.getSpaceIndent(indentOptions.INDENT_SIZE, relativeIndents);
    }
    return Indent.getNormalIndent(relativeIndents);
  }

  /**
   * sublockIndex is the insertion position among the sub-blocks: 0 is before the first one and
   * size() is after the last one.
   */
  public static Indent getNewChildIndent(final RubyBlock block,
                                         final CommonCodeStyleSettings settings,
                                         final int sublockIndex) {

    final CommonCodeStyleSettings.IndentOptions options = settings.getIndentOptions();
    assert options != null;
    final boolean relativeIndents = options.USE_RELATIVE_INDENTS;

    final PsiElement parentPsi = block.getNode().getPsi();
    final IElementType blockType = block.getNode().getElementType();

    if (blockType == RubyElementTypes.ASSOC_LIST
        || blockType == RubyStubElementTypes.CALL
        || blockType == RubyElementTypes.LIST_OF_EXPRESSIONS
        || blockType == RubyElementTypes.ARRAY) {
      // The bounds check keeps get(sublockIndex - 1) valid. The new child gets a continuation
      // indent when the sub-block before it ends with a continuation token.
      if (sublockIndex > 0 && sublockIndex <= block.getSubBlocks().size()) {
        final Block childBlock = block.getSubBlocks().get(sublockIndex - 1);
        final PsiElement lastSignificantPsiLeaf = RubyBlock.getLastSignificantLeaf(childBlock);

        if (lastSignificantPsiLeaf != null &&
            TokenBNF.tCONTINUATION_INDENT.contains(lastSignificantPsiLeaf.getNode().getElementType())) {
          return Indent.getContinuationIndent();
        }
      }
    }

    // When appending after the last sub-block, the block's own last significant leaf decides
    // whether the new child gets a continuation indent.
    if (sublockIndex == block.getSubBlocks().size()) {
      final PsiElement lastSignificantPsiLeaf = RubyBlock.getLastSignificantLeaf(block);

      if (lastSignificantPsiLeaf != null &&
          TokenBNF.tCONTINUATION_INDENT.contains(lastSignificantPsiLeaf.getNode().getElementType())) {
        return Indent.getContinuationIndent();
      }
    }

    if (parentPsi instanceof RFile) {
      return Indent.getNoneIndent(); //prohibits indenting top classes
    }

    if (sublockIndex > 0) {
      // previous block ending with an indented compound statement
      final Block prevBlock = block.getSubBlocks().get(sublockIndex - 1);
      final ASTNode prevNode = RubySpacingProcessor.extractNode(prevBlock);

      if (prevNode != null) {
        final ASTNode[] pprevChildren = prevNode.getChildren(null);

        if (pprevChildren.length > 0) {
          final IElementType pprevChildType = pprevChildren[pprevChildren.length - 1].getElementType();
          // When the previous sub-block ends in an indented compound statement, the new line goes
          // one level deeper than that block. If prevBlock's indent is the same object that
          // getErbAwareIndent returns, the size doubles: with INDENT_SIZE 2 that gives 4,
          // otherwise 2.
          if (pprevChildType == RubyElementTypes.COMPOUND_STATEMENT && (prevNode.getPsi() instanceof RIndentCOMPSTMT)) {
            int guard = 0;
            if (prevBlock.getIndent() == getErbAwareIndent(settings, parentPsi, relativeIndents)) {
              guard = options.INDENT_SIZE;
            }

            return Indent.getSpaceIndent(options.INDENT_SIZE + guard, relativeIndents);
          }
        }
      }
    }

    // Body statements always get a non-relative block indent. Code blocks, compound-statement
    // holders and containers get a block indent, with code blocks ignoring relative indents.
    // Anything else gets no indent.
    if (parentPsi instanceof RBodyStatement) {
      return getErbAwareIndent(settings, parentPsi, false);
    } else if (parentPsi instanceof RIndentCOMPSTMT || parentPsi instanceof RContainer) {
      if (parentPsi instanceof RCodeBlock){
        return getElementIndent(settings, parentPsi);
      } else {
        return getErbAwareIndent(settings, parentPsi, relativeIndents);
      }
    } else {
      return Indent.getNoneIndent();
    }
  }
}
