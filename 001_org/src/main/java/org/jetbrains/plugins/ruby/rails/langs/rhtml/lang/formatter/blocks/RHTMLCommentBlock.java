/*
 * Builds formatter child blocks for an ERB comment node. The comment's start and end markers share
 * one alignment and take no indent, so they line up with each other. Every other child that passes
 * RHTMLFormatterUtil.canBeCorrectBlock takes an absolute zero indent and no alignment, so the
 * comment body is placed from the left margin rather than relative to its parent. Text typed
 * inside the block is offered a four-space indent.
 */
package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers.RHTMLFormatterUtil;

public class RHTMLCommentBlock extends RHTMLBlock {
  /**
   * Used only for children added while editing, not for existing ones.
   */
  private final Indent childIndent = Indent.getSpaceIndent(4);


  public RHTMLCommentBlock(@NotNull final ASTNode node,
                           @Nullable final Indent indent, @Nullable final Alignment alignment,
                           @Nullable final Wrap wrap,
                           final XmlFormattingPolicy policy) {
    super(node, indent, wrap, policy, alignment);

  }

  @Override
  @NotNull
  protected List<Block> buildChildren() {
    final List<Block> result = new ArrayList<Block>();

    // Created anew on each build and shared by both markers, so the closing marker aligns with the
    // opening one.
    final Alignment childAlignment = Alignment.createAlignment();
    for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (RHTMLFormatterUtil.canBeCorrectBlock(child)) {
        final IElementType elementType = child.getElementType();
        if (elementType == ERbTokenTypes.ERB_COMMENT_START ||
            elementType == ERbTokenTypes.ERB_COMMENT_END) {
          result.add(new RHTMLBlock(child, Indent.getNoneIndent(), null, myXmlFormattingPolicy, childAlignment));
        }
        else {
          result.add(new RHTMLBlock(child, Indent.getAbsoluteNoneIndent(), null, myXmlFormattingPolicy, null));
        }
      }
    }
    return result;
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    // A new line inside the comment starts four spaces in, with no alignment.
    return new ChildAttributes(childIndent, null);
  }
}
