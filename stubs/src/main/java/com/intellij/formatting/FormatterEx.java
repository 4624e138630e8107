// Stand-in of the host platform: the formatter. It walks the leaf blocks of a model in order and sets the
// white space between each two: the spacing their parent asks for (the old white space when it asks
// for none), a line break where a block wraps always, and on each new line the indent of the
// outermost block starting there (its parent's line indent plus the indents of the blocks starting
// there, or the column of the first block of their alignment). Given a range, it sets only the white space
// before the leaves starting in it.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatterEx {
    private static final FormatterEx INSTANCE = new FormatterEx();

    public static FormatterEx getInstance() {
        return INSTANCE;
    }

    public void format(FormattingModel model, CommonCodeStyleSettings.IndentOptions options) {
        format(model, options, new TextRange(0, model.getText().length()));
    }

    /** Changes only the white space before the leaves that start within the range (the indent of its first line too). */
    public void format(FormattingModel model, CommonCodeStyleSettings.IndentOptions options, TextRange range) {
        final CharSequence text = model.getText().toString();
        final List<List<Block>> leaves = new ArrayList<>();
        collectLeaves(model.getRootBlock(), new ArrayList<>(), leaves);

        final Map<Integer, Integer> lineIndentAt = new HashMap<>();   // leaf start -> indent of its line (new text)
        final Map<Alignment, Integer> alignmentColumns = new HashMap<>();
        final List<Object[]> replacements = new ArrayList<>();
        int lineIndent = 0;
        int column = 0;
        for (int i = 0; i < leaves.size(); i++) {
            final List<Block> path = leaves.get(i);
            final Block leaf = path.get(path.size() - 1);
            final int start = leaf.getTextRange().getStartOffset();
            if (i == 0) {
                lineIndent = column = indentOfLine(text, start);
            } else {
                final List<Block> prevPath = leaves.get(i - 1);
                final int prevEnd = prevPath.get(prevPath.size() - 1).getTextRange().getEndOffset();
                final String old = text.subSequence(prevEnd, start).toString();
                String white = old;
                if (old.trim().isEmpty()) {
                    int common = 0;
                    while (common < path.size() && common < prevPath.size() && path.get(common) == prevPath.get(common)) common++;
                    final Spacing spacing = common > 0 && common < path.size() && common < prevPath.size()
                                            ? path.get(common - 1).getSpacing(prevPath.get(common), path.get(common)) : null;
                    final int oldLineFeeds = count(old, '\n');
                    int lineFeeds = spacing == null ? oldLineFeeds
                                    : Math.max(spacing.getMinLineFeeds(), spacing.shouldKeepLineFeeds()
                                                                           ? Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1) : 0);
                    for (int k = Math.max(common, 1); k < path.size(); k++) {
                        final Wrap wrap = path.get(k).getWrap();
                        if (wrap != null && wrap.getType() == WrapType.ALWAYS) lineFeeds = Math.max(lineFeeds, 1);
                    }
                    if (lineFeeds > 0) {
                        final int indent = lineIndent(path, common, lineIndentAt, alignmentColumns, options);
                        white = "\n".repeat(lineFeeds) + " ".repeat(indent);
                    } else if (spacing != null) {
                        white = " ".repeat(Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), old.length())));
                    }
                    if (start < range.getStartOffset() || start > range.getEndOffset()) white = old;
                    if (!white.equals(old)) replacements.add(new Object[]{new TextRange(prevEnd, start), white});
                }
                final int lastBreak = white.lastIndexOf('\n');
                if (lastBreak >= 0) {
                    lineIndent = column = white.length() - lastBreak - 1;
                } else {
                    column += white.length();
                }
            }
            lineIndentAt.put(start, lineIndent);
            for (Block block : path) {
                if (firstLeafStart(block) == start && block.getAlignment() != null) {
                    alignmentColumns.putIfAbsent(block.getAlignment(), column);
                }
            }
            final String leafText = text.subSequence(start, leaf.getTextRange().getEndOffset()).toString();
            final int leafBreak = leafText.lastIndexOf('\n');
            if (leafBreak >= 0) {
                column = leafText.length() - leafBreak - 1;
                lineIndent = indentOfLine(leafText, leafBreak + 1);
            } else {
                column += leafText.length();
            }
        }
        for (int i = replacements.size() - 1; i >= 0; i--) {
            model.replaceWhiteSpace((TextRange) replacements.get(i)[0], (String) replacements.get(i)[1]);
        }
        model.commitChanges();
    }

    // The indent of a leaf starting a line: that of the outermost block starting with it.
    private static int lineIndent(List<Block> path, int common, Map<Integer, Integer> lineIndentAt,
                                  Map<Alignment, Integer> alignmentColumns, CommonCodeStyleSettings.IndentOptions options) {
        final int start = path.get(path.size() - 1).getTextRange().getStartOffset();
        int outer = path.size() - 1;
        while (outer > 1 && firstLeafStart(path.get(outer - 1)) == start) outer--;
        for (int k = outer; k < path.size(); k++) {
            final Alignment alignment = path.get(k).getAlignment();
            if (alignment != null && alignmentColumns.containsKey(alignment)) return alignmentColumns.get(alignment);
        }
        // The indents of the blocks starting together add up, each being relative to its parent.
        int sum = 0;
        for (int k = outer; k < path.size(); k++) {
            final Indent indent = path.get(k).getIndent();
            if (indent != null && indent.isAbsolute()) return 0;
            sum += size(indent, options);
        }
        final Integer parentLineIndent = outer > 0 ? lineIndentAt.get(firstLeafStart(path.get(outer - 1))) : null;
        return (parentLineIndent != null ? parentLineIndent : 0) + sum;
    }

    // Where the block's first leaf starts (a block's range may begin with white space it has no block for).
    private static int firstLeafStart(Block block) {
        while (!block.isLeaf() && !block.getSubBlocks().isEmpty()) block = block.getSubBlocks().get(0);
        return block.getTextRange().getStartOffset();
    }

    private static int size(Indent indent, CommonCodeStyleSettings.IndentOptions options) {
        if (indent == null) return 0;
        switch (indent.getType()) {
            case NORMAL: return options.INDENT_SIZE;
            case CONTINUATION: return options.CONTINUATION_INDENT_SIZE;
            case SPACES: return indent.getSpaces();
            default: return 0;
        }
    }

    private static void collectLeaves(Block block, List<Block> path, List<List<Block>> leaves) {
        path.add(block);
        final List<Block> children = block.getSubBlocks();
        if (block.isLeaf() || children.isEmpty()) {
            leaves.add(new ArrayList<>(path));
        } else {
            for (Block child : children) collectLeaves(child, path, leaves);
        }
        path.remove(path.size() - 1);
    }

    private static int indentOfLine(CharSequence text, int offset) {
        int lineStart = offset;
        while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
        int end = lineStart;
        while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
        return end - lineStart;
    }

    private static int count(String s, char c) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) n++;
        return n;
    }
}
