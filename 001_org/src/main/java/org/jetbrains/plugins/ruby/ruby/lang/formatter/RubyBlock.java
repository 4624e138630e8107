/*
 * Builds the formatter's block tree lazily, one block per tree node. A block's sub-blocks are made
 * the first time getSubBlocks is called. Each child gets its indent, wrap and alignment from the
 * processors, which see the previous significant sibling, whether the child is last, and the
 * alignment strategy the parent made once in its constructor. Spacing and the attributes of a
 * typed new child are also left to the processors. getLastSignificantLeaf walks back from the
 * deepest last leaf of a block, past white space, comments, line ends and empty leaves.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.alignment.AlignmentStrategy;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubyAlignmentProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubyIndentProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubySpacingProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubyWrapProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStrings;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;

/**
 * A block of Ruby code for the formatter: a node of the tree, its children (line ends and white space
 * left out) as sub-blocks, whose indents, wraps and alignments the processors give. Strings and
 * heredocs are leaves, so their text is never touched.
 */
public class RubyBlock implements Block {
  private final ASTNode myNode;
  /**
   * Null for the root block, which has no enclosing block.
   */
  private final RubyBlock myParentBlock;
  private final Alignment myAlignment;
  private final Indent myIndent;
  private final Wrap myWrap;
  private final CommonCodeStyleSettings mySettings;
  private final AlignmentStrategy myChildrenAlignmentStrategy;
  /**
   * Null until the first getSubBlocks call, then cached; nothing here resets it.
   */
  private List<Block> mySubBlocks;

  public RubyBlock(@NotNull final ASTNode node, @Nullable final RubyBlock parentBlock, @Nullable final Alignment alignment,
                   @NotNull final Indent indent, @Nullable final Wrap wrap, @NotNull final CommonCodeStyleSettings settings) {
    myNode = node;
    myParentBlock = parentBlock;
    myAlignment = alignment;
    myIndent = indent;
    myWrap = wrap;
    mySettings = settings;
    // Made once per block, so all of its children share one strategy and can align with each
    // other.
    final AlignmentStrategy strategy = RubyAlignmentProcessor.createChildrenAlignmentStrategy(node, settings);
    myChildrenAlignmentStrategy = strategy != null ? strategy : AlignmentStrategy.getNullStrategy();
  }

  @NotNull
  public ASTNode getNode() {
    return myNode;
  }

  @Nullable
  public RubyBlock getParentBlock() {
    return myParentBlock;
  }

  @NotNull
  public AlignmentStrategy getChildrenAlignmentStrategy() {
    return myChildrenAlignmentStrategy;
  }

  @NotNull
  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @NotNull
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      // Built on first request only, so blocks the formatter never descends into never create
      // their children.
      mySubBlocks = buildSubBlocks();
    }
    return mySubBlocks;
  }

  private List<Block> buildSubBlocks() {
    final List<Block> blocks = new ArrayList<Block>();
    // Leaves get no sub-blocks, so the text of strings, heredocs and comments is never split or
    // re-indented.
    if (isLeaf()) {
      return blocks;
    }
    // Filtering comes first so that i and the "last" flag count only significant children: for
    // children [a, space, b, line end], b is index 1 of 2 and is the last one.
    final List<ASTNode> children = new ArrayList<ASTNode>();
    for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (isSignificant(child)) {
        children.add(child);
      }
    }
    // The previous significant child; null for the first, so the processors can treat the first
    // child differently.
    ASTNode prev = null;
    for (int i = 0; i < children.size(); i++) {
      final ASTNode child = children.get(i);
      final Indent indent = RubyIndentProcessor.getChildIndent(this, mySettings, prev, child);
      final Wrap wrap = RubyWrapProcessor.getChildWrap(this, prev, child, mySettings, i == children.size() - 1);
      final Alignment alignment =
        RubyAlignmentProcessor.getChildAlignment(this, myNode, child, mySettings, myChildrenAlignmentStrategy);
      blocks.add(new RubyBlock(child, this, alignment, indent, wrap, mySettings));
      prev = child;
    }
    return blocks;
  }

  /**
   * Drops white space, line ends and any node whose text is blank after trimming, such as an empty
   * error node.
   */
  private static boolean isSignificant(@NotNull final ASTNode node) {
    final PsiElement psi = node.getPsi();
    return !(psi instanceof PsiWhiteSpace) && node.getElementType() != TokenType.WHITE_SPACE &&
           node.getElementType() != RubyTokenTypes.tEOL && node.getText().trim().length() > 0;
  }

  @Nullable
  public Wrap getWrap() {
    return myWrap;
  }

  @NotNull
  public Indent getIndent() {
    return myIndent;
  }

  @Nullable
  public Alignment getAlignment() {
    return myAlignment;
  }

  @Nullable
  public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    // child1 may be null when child2 is the first sub-block.
    return RubySpacingProcessor.getSpacing(child1, child2, mySettings);
  }

  @NotNull
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    return new ChildAttributes(RubyIndentProcessor.getNewChildIndent(this, mySettings, newChildIndex),
                               RubyAlignmentProcessor.getNewChildAlignment(this, mySettings, newChildIndex));
  }

  /**
   * A block whose last child is an error is not finished yet.
   */
  public boolean isIncomplete() {
    final ASTNode last = myNode.getLastChildNode();
    // A leaf has no last child, so it is never incomplete.
    return last != null && last.getElementType() == TokenType.ERROR_ELEMENT;
  }

  /**
   * Tokens, comments, strings and heredocs are leaves.
   */
  public boolean isLeaf() {
    final PsiElement psi = myNode.getPsi();
    return myNode.getFirstChildNode() == null || psi instanceof PsiComment || psi instanceof RStrings ||
           psi instanceof RStringLiteral || psi instanceof RWords || psi instanceof RHeredocValue;
  }

  /**
   * @return the last leaf of the block's text that is neither white space, a line end nor a comment
   */
  @Nullable
  public static PsiElement getLastSignificantLeaf(@NotNull final Block block) {
    final ASTNode node = RubySpacingProcessor.extractNode(block);
    // A block that is not a Ruby block gives null. A childless node is its own last leaf;
    // otherwise the search starts at the deepest last descendant.
    ASTNode leaf = node != null ? node.getLastChildNode() == null ? node : lastLeaf(node) : null;
    while (leaf != null && (leaf.getPsi() instanceof PsiWhiteSpace || leaf.getPsi() instanceof PsiComment ||
                            leaf.getElementType() == RubyTokenTypes.tEOL || leaf.getTextLength() == 0)) {
      // The search stays inside the block's own node, so it returns null rather than a leaf of a
      // neighbouring block.
      leaf = prevLeaf(leaf, node);
    }
    return leaf != null ? leaf.getPsi() : null;
  }

  private static ASTNode lastLeaf(@NotNull ASTNode node) {
    // Follows last children down until a node has none.
    while (node.getLastChildNode() != null) {
      node = node.getLastChildNode();
    }
    return node;
  }

  // The leaf before the given one inside the root, or null.
  @Nullable
  private static ASTNode prevLeaf(@NotNull ASTNode leaf, @NotNull final ASTNode root) {
    ASTNode current = leaf;
    // Climbs while there is no previous sibling. In a root R with children A(a1, a2) and B(b1),
    // starting from b1 it climbs to B, then returns lastLeaf(A), which is a2.
    while (current != root && current.getTreePrev() == null) {
      current = current.getTreeParent();
      if (current == null) return null;
    }
    return current == root ? null : lastLeaf(current.getTreePrev());
  }
}
