// Stand-in of the host platform: looks at each line a console prints and marks parts of it as hyperlinks.
// Offsets of a result are in the whole console text, whose length (this line included) is entireLength.
package com.intellij.execution.filters;

public interface Filter {
    Result applyFilter(String line, int entireLength);

    class Result {
        private final int myHighlightStartOffset;
        private final int myHighlightEndOffset;
        private final HyperlinkInfo myHyperlinkInfo;

        public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
            myHighlightStartOffset = highlightStartOffset;
            myHighlightEndOffset = highlightEndOffset;
            myHyperlinkInfo = hyperlinkInfo;
        }

        public int getHighlightStartOffset() {
            return myHighlightStartOffset;
        }

        public int getHighlightEndOffset() {
            return myHighlightEndOffset;
        }

        public HyperlinkInfo getFirstHyperlinkInfo() {
            return myHyperlinkInfo;
        }
    }
}
