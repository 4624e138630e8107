// Stand-in of the host platform: a block of a file as the formatter sees it, with its sub-blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface Block {
    TextRange getTextRange();

    List<Block> getSubBlocks();

    Wrap getWrap();

    Indent getIndent();

    Alignment getAlignment();

    /** The white space wanted between two adjacent sub-blocks; null leaves it as it is. */
    Spacing getSpacing(Block child1, Block child2);

    /** The indent and alignment of a block that would be inserted at the index. */
    ChildAttributes getChildAttributes(int newChildIndex);

    boolean isIncomplete();

    boolean isLeaf();
}
