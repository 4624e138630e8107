/*
 * Describes a leaf formatting block covering a range the creator chooses rather than its node's
 * range. This lets one text node yield one block per line. The node only anchors the block. The
 * indent is given by the creator, and the block has no children or spacing of its own.
 */
package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A piece of the HTML text of an RHTML (ERb) file, such as one line of template text or an attribute: it is moved
 * as a whole by its indent, its inside is kept.
 */
public class RHTMLHtmlBlock extends AbstractBlock {
  private final XmlFormattingPolicy myXmlFormattingPolicy;
  private final Indent myIndent;
  private final FileViewProvider myViewProvider;
  /**
   * This overrides the node's range, so several blocks over the same text node can each cover a
   * different line.
   */
  private final TextRange myTextRange;

  public RHTMLHtmlBlock(@NotNull final ASTNode node, @Nullable final Wrap wrap, @Nullable final Alignment alignment,
                        final XmlFormattingPolicy policy, @Nullable final Indent indent,
                        @NotNull final FileViewProvider viewProvider, @NotNull final TextRange textRange) {
    super(node, wrap, alignment);
    myXmlFormattingPolicy = policy;
    myIndent = indent;
    myViewProvider = viewProvider;
    myTextRange = textRange;
  }

  @Override
  @NotNull
  public TextRange getTextRange() {
    return myTextRange;
  }

  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Override
  @NotNull
  protected List<Block> buildChildren() {
    // With no children, the formatter can only shift the block's first line by its indent and
    // leaves the text inside untouched.
    return Collections.emptyList();
  }

  @Override
  @Nullable
  public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    return null;
  }

  @Override
  public boolean isLeaf() {
    // Declared a leaf, so the formatter does not descend into it.
    return true;
  }
}
