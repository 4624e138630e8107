/*
 * Decides which Ruby formatter blocks share an Alignment, so that multiline parameters, the
 * right-hand sides of assignments and hash pairs, control-structure keywords and full-line
 * comments line up. createChildrenAlignmentStrategy runs for a parent node and builds an
 * AlignmentPerTypeStrategy holding one Alignment per key. getChildAlignment and
 * getNewChildAlignment then fetch those Alignments for each child. Grouping is controlled by
 * renewAlignment: swapping in a fresh Alignment for a key ends the current group, so only children
 * placed after the swap align with one another.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.alignment.AlignmentStrategy;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyBlock;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;

/**
 * Static-only helper; the IElementType constants below are lookup keys into
 * AlignmentPerTypeStrategy, not real syntax types.
 */
public final class RubyAlignmentProcessor {
  /**
   * Key for aligning the elements of multiline argument lists, array literals, index lists and
   * hash lists.
   */
  public static final IElementType MULTILINE_PARAMS = new IElementType("MULTILINE_PARAMS", null);
  /**
   * Key for aligning what follows an assignment operator or hash arrow; its Alignment may shift
   * backward.
   */
  public static final IElementType ASSIGN_OR_ASSOC_RIGHT = new IElementType("ASSIGN_OR_ASSOC_RIGHT", null);
  /**
   * Key for aligning consecutive full-line comments.
   */
  public static final IElementType ALIGN_MULTILINE_COMMENTS = new IElementType("ALIGN_MULTILINE_COMMENTS", null);
  //For if/else etc.
  public static final IElementType ALIGN_CONTROL_STATEMENTS = new IElementType("ALIGN_CONTROL_STRUCTURES_ETC", null);

  private RubyAlignmentProcessor() {
  }

  /**
   * Builds the strategy for one parent node: keys in the list get a no-backward-shift Alignment,
   * while ASSIGN_OR_ASSOC_RIGHT is put straight into the map with true. Because
   * ALIGN_MULTILINE_COMMENTS is always added, every node gets an AlignmentPerTypeStrategy.
   */
  @Nullable
  public static AlignmentStrategy createChildrenAlignmentStrategy(@NotNull final ASTNode node, final CommonCodeStyleSettings settings) {
    // Keys whose Alignment must not shift backward; each is written into the map as false at the
    // end.
    final List<IElementType> alignments = new ArrayList<>();
    // Key to allowBackwardShift flag; this map is kept by the strategy so renewAlignment can reuse
    // each flag.
    final Map<IElementType, Boolean> map = new HashMap<>();
    final IElementType type = node.getElementType();
    // Argument lists only count when their parent is a method definition, and expression lists
    // only inside a call, array literal or array reference.
    if (settings.ALIGN_MULTILINE_PARAMETERS) {
      if (type == RubyElementTypes.ASSOC_LIST) {
        alignments.add(MULTILINE_PARAMS);
      }
      else if ((type == RubyElementTypes.FUNCTION_ARGUMENT_LIST
          || type == RubyElementTypes.COMMAND_ARGUMENT_LIST)
          && node.getTreeParent() != null && RubyStubElementTypes.METHOD == node.getTreeParent().getElementType()) {
        alignments.add(MULTILINE_PARAMS);
      }
      else if (type == RubyElementTypes.LIST_OF_EXPRESSIONS) {
        final ASTNode parent = node.getTreeParent();
        if (parent != null) {
          final IElementType parentType = parent.getElementType();
          if (parentType == RubyStubElementTypes.CALL
              || parentType == RubyElementTypes.ARRAY
              || parentType == RubyStubElementTypes.ARRAY_REFERENCE) {
            alignments.add(MULTILINE_PARAMS);
          }
        }
      }
    }
    // Hash lists and statement sequences own the assignment group, so consecutive `a = 1` and `bb
    // = 2` lines share one Alignment.
    if (settings.ALIGN_GROUP_FIELD_DECLARATIONS) {
      if (type == RubyElementTypes.ASSOC_LIST || type == RubyElementTypes.COMPOUND_STATEMENT) {
        map.put(ASSIGN_OR_ASSOC_RIGHT, true);
      }
      else if (type == RubyElementTypes.LIST_OF_EXPRESSIONS) {
        final ASTNode parent = node.getTreeParent();
        if (parent != null) {
          final IElementType parentType = parent.getElementType();
          if (parentType == RubyStubElementTypes.CALL
              || parentType == RubyElementTypes.ARRAY
              || parentType == RubyStubElementTypes.ARRAY_REFERENCE) {
            map.put(ASSIGN_OR_ASSOC_RIGHT, true);
          }
        }
      }
    }
    // Only these statements get a key for aligning their keywords; getChildAlignment uses it when
    // relative indents are on.
    if (type == RubyElementTypes.IF_STATEMENT
        || type == RubyElementTypes.UNLESS_STATEMENT
        || type == RubyElementTypes.WHILE_STATEMENT
        || type == RubyElementTypes.UNTIL_STATEMENT
        || type == RubyElementTypes.CASE_STATEMENT) {
      alignments.add(ALIGN_CONTROL_STATEMENTS);
    }
    alignments.add(ALIGN_MULTILINE_COMMENTS);
    for (IElementType alignment : alignments) {
      map.put(alignment, false);
    }
    // Strategy keys are queried by child type, and the anchor is the left edge of each block.
    return alignments.isEmpty() ? AlignmentStrategy.getNullStrategy()
         : new AlignmentPerTypeStrategy(map, false, Alignment.Anchor.LEFT);
  }

  /**
   * Picks a child's Alignment from the caller's strategy or from an ancestor block's strategy,
   * checking the rules in order and returning the first that matches. Along the way it may renew
   * the assignment or comment group as a side effect.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  @Nullable
  public static Alignment getChildAlignment(@NotNull final RubyBlock block, final ASTNode parent, final ASTNode child,
                                            final CommonCodeStyleSettings settings, @Nullable final AlignmentStrategy strategy) {
    final IElementType parentType = parent.getElementType();
    final IElementType childType = child.getElementType();
    if (settings.ALIGN_MULTILINE_PARAMETERS) {
      // Brackets, commas and method definitions keep their own position; every other child joins
      // the parameter column if the parent's strategy has that key.
      if (!(TokenBNF.tLBRACES.contains(childType) || childType == RubyStubElementTypes.METHOD || childType == RubyTokenTypes.tRBRACE || childType == RubyTokenTypes.tCOMMA)) {
        final Alignment alignment = strategy.getAlignment(MULTILINE_PARAMS);
        if (alignment != null) {
          return alignment;
        }
      }
    }
    if (settings.ALIGN_GROUP_FIELD_DECLARATIONS) {
      // The assignment group lives on the parent block, or on the grandparent when an operator
      // sits inside a modifier statement.
      final RubyBlock currentBlock = getBlockWithAlignment(block, childType);
      if (currentBlock != null) {
        if (isAssignmentExpr(parentType) || parentType == RubyElementTypes.ASSOC) {
          // The aligned child is the operator itself: `=`, a compound assignment, `=>`, or the
          // last child of a Ruby 1.9 `key: value` pair.
          if (TokenBNF.tASSGNS.contains(childType) || childType == RubyTokenTypes.tASSGN
              || childType == RubyTokenTypes.tASSOC || (parentType == RubyElementTypes.ASSOC
              && ((RAssoc)parent.getPsi(RAssoc.class)).isRuby19Assoc() && child.getTreeNext() == null)) {
            // Renewing here ends the current group when the assignment is not at line start as
            // isStartOfLine judges it, so this line starts a fresh aligned run.
            if (!isStartOfLine(parent)) {
              renewAssignOrAssocAlignment(currentBlock);
            }
            // A nested hash list is not aligned to the operator column; null falls through to the
            // later rules.
            if (childType != RubyElementTypes.ASSOC_LIST) {
              return currentBlock.getChildrenAlignmentStrategy().getAlignment(ASSIGN_OR_ASSOC_RIGHT);
            }
          }
        }
        else if (parentType == RubyElementTypes.ASSOC_LIST && childType == RubyTokenTypes.tLBRACE
            && parent.getTreeParent() != null && parent.getTreeParent().getElementType() == RubyElementTypes.ASSOC
            && ((RAssoc)parent.getTreeParent().getPsi(RAssoc.class)).isRuby19Assoc()) {
          // The opening brace of a hash that is the value of a 1.9-style pair aligns with the
          // pair's siblings, so the strategy comes one block further up.
          return currentBlock.getParentBlock().getChildrenAlignmentStrategy().getAlignment(ASSIGN_OR_ASSOC_RIGHT);
        }
        else if (parentType instanceof RubyElementType && ((RubyElementType)parentType).isSignificantRubyPsiElement()
          || parentType instanceof RubyStubElementType) {
          // Any other significant element breaks the run of aligned assignments, unless it is a
          // modifier statement wrapping an assignment, as in `x = 1 if y`.
          if (!LexicalBNF.MOD_STATEMENTS.contains(parentType)
              || !isAssignmentExpr(parent.getFirstChildNode().getElementType())) {
            renewAssignOrAssocAlignment(currentBlock);
          }
        }
      }
    }
    // With relative indents, the keywords, `end` and else/elsif parts of a control statement share
    // one Alignment and so line up in one column.
    if (settings.getIndentOptions().USE_RELATIVE_INDENTS) {
      if (parentType == RubyElementTypes.IF_STATEMENT
          || parentType == RubyElementTypes.UNLESS_STATEMENT
          || parentType == RubyElementTypes.WHILE_STATEMENT
          || parentType == RubyElementTypes.UNTIL_STATEMENT) {
        if (childType == RubyTokenTypes.kIF
            || childType == RubyTokenTypes.kUNLESS
            || childType == RubyTokenTypes.kWHILE
            || childType == RubyTokenTypes.kUNTIL
            || childType == RubyTokenTypes.kEND
            || childType == RubyElementTypes.ELSE_BLOCK
            || childType == RubyElementTypes.ELSIF_BLOCK) {
          return strategy.getAlignment(ALIGN_CONTROL_STATEMENTS);
        }
      }
      else if (parentType == RubyElementTypes.CASE_STATEMENT) {
        // `when` and `else` join the `case` column only when when-cases are not indented.
        if (childType == RubyTokenTypes.kCASE
            || childType == RubyTokenTypes.kEND
            || (!settings.INDENT_WHEN_CASES
            && (childType == RubyElementTypes.WHEN_CASE
            || childType == RubyElementTypes.ELSE_BLOCK))) {
          return strategy.getAlignment(ALIGN_CONTROL_STATEMENTS);
        }
      }
    }
    // Only full-line comments are aligned; any other child left over and trailing comments after
    // code get no Alignment.
    if (childType != RubyTokenTypes.TLINE_COMMENT) {
      return null;
    }
    else if (isTrailingComment(child)) {
      return null;
    }
    else {
      // A comment that isStartOfLine rejects starts a new comment group; comments that pass join
      // the current one.
      if (!isStartOfLine(child) && strategy instanceof AlignmentPerTypeStrategy) {
        ((AlignmentPerTypeStrategy)strategy).renewAlignment(ALIGN_MULTILINE_COMMENTS);
      }
      return strategy.getAlignment(ALIGN_MULTILINE_COMMENTS);
    }
  }

  /**
   * Takes a node type, so it also accepts the first child of a modifier statement.
   */
  private static boolean isAssignmentExpr(@NotNull final IElementType parentType) {
    return parentType == RubyElementTypes.ASSIGNMENT_EXPRESSION
        || parentType == RubyElementTypes.SELF_ASSIGNMENT_EXPRESSION
        || parentType == RubyElementTypes.MULTI_ASSIGNMENT_EXPRESSION;
  }

  /**
   * Returns null at the root block, since there is no parent to hold the group.
   */
  @Nullable
  private static RubyBlock getBlockWithAlignment(@NotNull final RubyBlock block, @NotNull final IElementType childType) {
    final RubyBlock parentBlock = block.getParentBlock();
    if (parentBlock == null) {
      return null;
    }
    else if (!TokenBNF.tASSGNS.contains(childType) 
            || !LexicalBNF.MOD_STATEMENTS.contains(parentBlock.getNode().getElementType())) {
      return parentBlock;
    }
    else {
      return parentBlock.getParentBlock();
    }
  }

  private static void renewAssignOrAssocAlignment(final RubyBlock currentBlock) {
    final AlignmentStrategy strategy = currentBlock.getChildrenAlignmentStrategy();
    if (strategy instanceof AlignmentPerTypeStrategy) {
      ((AlignmentPerTypeStrategy)strategy).renewAlignment(ASSIGN_OR_ASSOC_RIGHT);
    }
  }

  /**
   * Walks back over whitespace: a newline in it means the comment stands on its own line (false),
   * and so does reaching the start of the siblings. The first other node makes it trailing, unless
   * that node is an end-of-line token.
   */
  private static boolean isTrailingComment(@NotNull final ASTNode comment) {
    ASTNode element = comment.getTreePrev();
    while (element != null) {
      if (element.getElementType() == TokenType.WHITE_SPACE) {
        if (element.textContains('\n')) {
          return false;
        }
      }
      else {
        return element != null && element.getElementType() != RubyTokenTypes.tEOL;
      }
      element = element.getTreePrev();
    }
    return false;
  }

  /**
   * Walks back over separators (EOL, semicolon, comma, whitespace). Reaching any other node, or
   * running out of siblings, gives true.
   */
  private static boolean isStartOfLine(final ASTNode childElement) {
    for (ASTNode element = childElement.getTreePrev(); element != null; element = element.getTreePrev()) {
      final IElementType type = element.getElementType();
      if (type != RubyTokenTypes.tEOL && type != RubyTokenTypes.tSEMICOLON && type != RubyTokenTypes.tCOMMA
          && type != TokenType.WHITE_SPACE) {
        return true;
      }
      else if (type == TokenType.WHITE_SPACE && element.textContains('\n')) {
        // A whitespace holding a newline gives false, unless a comma or line comment comes right
        // before it. A comment ending the previous line is thus treated as continuing the run.
        if (element.getTreePrev() != null && (element.getTreePrev().getElementType() != RubyTokenTypes.tCOMMA &&
            element.getTreePrev().getElementType() != RubyTokenTypes.TLINE_COMMENT)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Alignment for a child about to be inserted at index, judged by the sub-block just before it.
   * If that block ends in a comma inside an aligned list, the new child joins the list's parameter
   * column.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  @Nullable
  public static Alignment getNewChildAlignment(@NotNull final RubyBlock rubyBlock, final CommonCodeStyleSettings settings, int index) {
    if (settings.ALIGN_MULTILINE_PARAMETERS) {
      final List<Block> subBlocks = rubyBlock.getSubBlocks();
      // index counts insertion slots, so index 0 has no preceding block and index equal to size
      // means appending; e.g. with 3 sub-blocks, index 3 looks at the block at position 2.
      if (0 < index && index <= subBlocks.size()) {
        final Block cur = subBlocks.get(index - 1);
        final PsiElement element = RubyBlock.getLastSignificantLeaf(cur);
        if (element != null && element.getNode().getElementType() == RubyTokenTypes.tCOMMA) {
          final PsiElement parent = element.getParent();
          // Same parents that createChildrenAlignmentStrategy gives a MULTILINE_PARAMS key.
          if (parent instanceof RListOfExpressions && (parent.getParent() instanceof RCall
              || parent.getParent() instanceof RArray
              || parent.getParent() instanceof RArrayIndexing)
              || parent instanceof RAssocList) {
              return findBlockForElement(rubyBlock, parent).getChildrenAlignmentStrategy().getAlignment(MULTILINE_PARAMS);
          }
        }
      }
    }
    return null;
  }

  /**
   * Descends only through each block's last sub-block, which holds because the comma was found in
   * the trailing block; the assert fires if the chain ends without meeting the element.
   */
  @NotNull
  private static RubyBlock findBlockForElement(final RubyBlock rubyBlock, final PsiElement element) {
    RubyBlock block = rubyBlock;
    while (block != null && block.getNode().getPsi() != element) {
      final List<Block> blocks = block.getSubBlocks();
      block = blocks.isEmpty() ? null : (RubyBlock)blocks.get(blocks.size() - 1);
    }
    assert block != null: "Block not found for '" + element + "'";
    return block;
  }
  
  /**
   * Maps each key to one shared Alignment, queried by the child type alone; keys missing from the
   * map yield null.
   */
  private static class AlignmentPerTypeStrategy extends AlignmentStrategy {
    private final Map<IElementType, Alignment> alignments = new HashMap<>();
    private final Map<IElementType, Boolean> defaults;
    private final boolean defaultValue;

    /**
     * allowBackwardShifts is stored as-is and its flags are reused later by renewAlignment.
     */
    AlignmentPerTypeStrategy(final Map<IElementType, Boolean> allowBackwardShifts, final boolean defaultValue, final Alignment.Anchor anchor) {
      this.defaults = allowBackwardShifts;
      this.defaultValue = defaultValue;
      for (Map.Entry<IElementType, Boolean> entry : allowBackwardShifts.entrySet())
        this.alignments.put(entry.getKey(), Alignment.createAlignment(entry.getValue(), anchor));
    }

    @Override
    public Alignment getAlignment(@Nullable IElementType parentType, @Nullable IElementType childType) {
      return alignments.get(childType);
    }

    /**
     * Replaces the key's Alignment with a fresh one, using the stored flag, or defaultValue for an
     * unknown key. Blocks already given the old Alignment keep it, so later blocks form a separate
     * group.
     */
    public void renewAlignment(final IElementType type) {
      final Boolean allowBackwardShift = defaults.containsKey(type) ? defaults.get(type) : defaultValue;
      alignments.put(type, Alignment.createAlignment(allowBackwardShift));
    }
  }
}
