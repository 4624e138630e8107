// Stand-in of the host platform: splits YAML text into tokens: keys with their colons, scalars (plain,
// quoted and block), sequence markers, document markers, comments, blanks and line ends.
package org.jetbrains.yaml;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

public class YAMLLexer extends LexerBase {
    /** where a key or a sequence marker may begin: a line's content start, or after "- " */
    private static final int CONTENT_START = 1;
    /** before the line's indent is passed */
    private static final int LINE_START = 2;

    private CharSequence myBuffer;
    private int myEnd;
    private int myTokenStart;
    private int myTokenEnd;
    private IElementType myTokenType;
    private int myState;
    private int myTokenState;

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myEnd = endOffset;
        myTokenStart = startOffset;
        myState = initialState == 0 && (startOffset == 0 || buffer.charAt(startOffset - 1) == '\n') ? LINE_START | CONTENT_START : initialState;
        locate();
    }

    @Override
    public int getState() {
        return myTokenState;
    }

    @Override
    public IElementType getTokenType() {
        return myTokenType;
    }

    @Override
    public int getTokenStart() {
        return myTokenStart;
    }

    @Override
    public int getTokenEnd() {
        return myTokenEnd;
    }

    @Override
    public void advance() {
        myTokenStart = myTokenEnd;
        locate();
    }

    @Override
    public CharSequence getBufferSequence() {
        return myBuffer;
    }

    @Override
    public int getBufferEnd() {
        return myEnd;
    }

    private char at(int i) {
        return i < myEnd ? myBuffer.charAt(i) : '\0';
    }

    private boolean blankOrEnd(int i) {
        return i >= myEnd || at(i) == ' ' || at(i) == '\t' || at(i) == '\n' || at(i) == '\r';
    }

    private int lineEnd(int p) {
        while (p < myEnd && at(p) != '\n') p++;
        return p;
    }

    private void locate() {
        myTokenState = myState;
        final int p = myTokenStart;
        if (p >= myEnd) {
            myTokenType = null;
            myTokenEnd = p;
            return;
        }
        final char c = at(p);
        if (c == '\n' || c == '\r' && at(p + 1) == '\n') {
            finish(YAMLTokenTypes.EOL, c == '\r' ? p + 2 : p + 1, LINE_START | CONTENT_START);
            return;
        }
        if (c == ' ' || c == '\t') {
            int end = p;
            while (at(end) == ' ' || at(end) == '\t') end++;
            finish(YAMLTokenTypes.WHITESPACE, end, myState & ~LINE_START);
            return;
        }
        if (c == '#' && (p == 0 || blankOrEnd(p - 1))) {
            finish(YAMLTokenTypes.COMMENT, lineEnd(p), 0);
            return;
        }
        if ((myState & LINE_START) != 0 && p + 3 <= myEnd && blankOrEnd(p + 3)) {
            final String marker = myBuffer.subSequence(p, p + 3).toString();
            if (marker.equals("---") || marker.equals("...")) {
                finish(marker.equals("---") ? YAMLTokenTypes.DOCUMENT_MARKER : YAMLTokenTypes.DOCUMENT_END, p + 3, CONTENT_START);
                return;
            }
        }
        if ((myState & CONTENT_START) != 0) {
            if (c == '-' && blankOrEnd(p + 1)) {
                finish(YAMLTokenTypes.SEQUENCE_MARKER, p + 1, CONTENT_START);
                return;
            }
            final int keyEnd = keyEnd(p);
            if (keyEnd > p) {
                finish(YAMLTokenTypes.SCALAR_KEY, keyEnd, 0);
                return;
            }
        }
        if (c == ':' && blankOrEnd(p + 1)) {
            finish(YAMLTokenTypes.COLON, p + 1, 0);
            return;
        }
        if (c == '\'' || c == '"') {
            final int end = quotedEnd(p);
            finish(c == '\'' ? YAMLTokenTypes.SCALAR_STRING : YAMLTokenTypes.SCALAR_DSTRING, end, 0);
            return;
        }
        if ((c == '|' || c == '>') && myTokenState == 0) {
            finish(c == '|' ? YAMLTokenTypes.SCALAR_LIST : YAMLTokenTypes.SCALAR_TEXT, blockEnd(p), 0);
            return;
        }
        finish(YAMLTokenTypes.TEXT, plainEnd(p), 0);
    }

    /** The end of a key ending before ": " or ":" at the line end, or p if there is none here. */
    private int keyEnd(int p) {
        int end;
        if (at(p) == '\'' || at(p) == '"') {
            end = quotedEnd(p);
        }
        else {
            end = p;
            while (end < myEnd && at(end) != '\n' && !(at(end) == ':' && blankOrEnd(end + 1)) && !(at(end) == '#' && blankOrEnd(end - 1))) end++;
            while (end > p && (at(end - 1) == ' ' || at(end - 1) == '\t')) end--;
        }
        int colon = end;
        while (at(colon) == ' ' || at(colon) == '\t') colon++;
        return end > p && at(colon) == ':' && blankOrEnd(colon + 1) ? end : p;
    }

    private int quotedEnd(int p) {
        final char quote = at(p);
        int end = p + 1;
        while (end < myEnd) {
            if (at(end) == quote) {
                if (quote == '\'' && at(end + 1) == '\'') {
                    end += 2;
                    continue;
                }
                return end + 1;
            }
            end += quote == '"' && at(end) == '\\' ? 2 : 1;
        }
        return myEnd;
    }

    /** A plain scalar runs to the line end or to a comment, without trailing blanks. */
    private int plainEnd(int p) {
        int end = p;
        while (end < myEnd && at(end) != '\n' && !(at(end) == '#' && end > p && blankOrEnd(end - 1))) end++;
        while (end > p + 1 && (at(end - 1) == ' ' || at(end - 1) == '\t' || at(end - 1) == '\r')) end--;
        return end;
    }

    /** A block scalar: its header, then every following line that is blank or indented deeper than the header's line. */
    private int blockEnd(int p) {
        int lineStart = p;
        while (lineStart > 0 && myBuffer.charAt(lineStart - 1) != '\n') lineStart--;
        int indent = 0;
        while (at(lineStart + indent) == ' ') indent++;
        int end = lineEnd(p);
        int next = end + 1;
        while (next < myEnd) {
            final int nextEnd = lineEnd(next);
            int lineIndent = 0;
            while (at(next + lineIndent) == ' ') lineIndent++;
            final boolean blank = next + lineIndent >= nextEnd;
            if (!blank && lineIndent <= indent) break;
            if (!blank) end = nextEnd;
            next = nextEnd + 1;
        }
        return end;
    }

    private void finish(IElementType type, int end, int nextState) {
        myTokenType = type;
        myTokenEnd = Math.min(Math.max(end, myTokenStart + 1), myEnd);
        myState = nextState;
    }
}
