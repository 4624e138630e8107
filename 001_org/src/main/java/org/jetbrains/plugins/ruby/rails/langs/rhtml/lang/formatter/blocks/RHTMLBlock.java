/*
 * Builds the formatter's block tree for an RHTML file. Only the root block, whose node has no tree
 * parent, computes indents. It turns each top-level child into a block whose indent is the Ruby
 * block depth from RHTMLFormatterUtil times the indent size of the policy. Text nodes are cut into
 * one RHTMLHtmlBlock per line, and ERb comments become RHTMLCommentBlock. Blocks below the root
 * get no indent of their own, so they move with their top-level ancestor. The policy must be an
 * RHTMLPolicy for the root block, because getRubyIndent casts it.
 */
package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.RHTMLPolicy;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers.RHTMLFormatterUtil;

/**
 * A block of an RHTML (ERb) file. The blocks of the file's top level (tags, comments and each line of the
 * template text) are indented one level for each Ruby block they are in: the lines between "<% if x %>" and
 * "<% end %>" one level more than those tags.
 */
public class RHTMLBlock extends AbstractBlock {
  protected final XmlFormattingPolicy myXmlFormattingPolicy;
  private final Indent myIndent;

  public RHTMLBlock(@NotNull final ASTNode node, @Nullable final Indent indent, @Nullable final Wrap wrap,
                    final XmlFormattingPolicy policy) {
    this(node, indent, wrap, policy, null);
  }

  public RHTMLBlock(@NotNull final ASTNode node, @Nullable final Indent indent, @Nullable final Wrap wrap,
                    final XmlFormattingPolicy policy, @Nullable final Alignment alignment) {
    super(node, wrap, alignment);
    myIndent = indent;
    myXmlFormattingPolicy = policy;
  }

  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Override
  @NotNull
  protected List<Block> buildChildren() {
    final List<Block> result = new ArrayList<Block>();
    // Only the file's root node has no tree parent, so only its children get Ruby-depth indents.
    final boolean topLevel = myNode.getTreeParent() == null;
    final FileViewProvider viewProvider = myNode.getPsi().getContainingFile().getViewProvider();
    for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // White space and blank nodes make no block, so they never take an indent.
      if (!RHTMLFormatterUtil.canBeCorrectBlock(child)) {
        continue;
      }
      if (!topLevel) {
        result.add(new RHTMLBlock(child, Indent.getNoneIndent(), null, myXmlFormattingPolicy));
      }
      else if (child.getElementType() == ERbTokenTypes.TEMPLATE_CHARACTERS_IN_RHTML) {
        // one block for each line of the text, so each line gets its indent
        final String text = child.getText();
        // Absolute offset of the text node, added to in-line offsets so each line's range is a
        // file range.
        final int start = child.getStartOffset();
        int lineStart = 0;
        while (lineStart < text.length()) {
          // The last line may have no newline; it then ends at the text's end.
          int lineEnd = text.indexOf('\n', lineStart);
          if (lineEnd < 0) lineEnd = text.length();
          final String line = text.substring(lineStart, lineEnd);
          if (line.trim().length() > 0) {
            // Example: the text "\n  <p>hi</p>\n" at offset 100. Its first line is empty and
            // skipped. The second line spans 1 to 12, and its trimmed part starts 2 in, so from is
            // 3 and the range is 103 to 112.
            final int from = lineStart + line.indexOf(line.trim());
            final TextRange range = new TextRange(start + from, start + from + line.trim().length());
            result.add(new RHTMLHtmlBlock(child, null, null, myXmlFormattingPolicy, getRubyIndent(viewProvider, range), viewProvider, range));
          }
          // Stepping past the newline; after the last line this reaches or passes the text length
          // and ends the loop.
          lineStart = lineEnd + 1;
        }
      }
      else if (child.getFirstChildNode() != null && child.getFirstChildNode().getElementType() == ERbTokenTypes.ERB_COMMENT_START) {
        // An ERb comment is recognised by its first child being the comment start token.
        result.add(new RHTMLCommentBlock(child, getRubyIndent(viewProvider, child.getTextRange()), null, null, myXmlFormattingPolicy));
      }
      else {
        result.add(new RHTMLBlock(child, getRubyIndent(viewProvider, child.getTextRange()), null, myXmlFormattingPolicy));
      }
    }
    return result;
  }

  /**
   * Example: a depth of 2 with an indent size of 4 gives an indent of 8 spaces. A depth of 0 gives
   * a space indent of 0.
   */
  private Indent getRubyIndent(@NotNull final FileViewProvider viewProvider, @NotNull final TextRange range) {
    final int depth = RHTMLFormatterUtil.getRubyBlockDepth(viewProvider, range);
    return Indent.getSpaceIndent(depth * ((RHTMLPolicy)myXmlFormattingPolicy).getIndentSize());
  }

  /**
   * The white space between blocks is kept, but for the indent of lines.
   */
  @Override
  @Nullable
  public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    return null;
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    // A child inserted at any index, such as a new line typed inside the file, starts with no
    // indent and no alignment.
    return new ChildAttributes(Indent.getNoneIndent(), null);
  }
}
