// Stand-in of the host platform: splits a regular expression into tokens; the capabilities decide
// what a dialect's special forms are.
package org.intellij.lang.regexp;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import java.util.EnumSet;

public class RegExpLexer extends LexerBase implements RegExpTT {
    private final EnumSet<RegExpCapability> myCapabilities;
    private CharSequence myBuffer;
    private int myEnd;
    private int myStart;
    private int myTokenEnd;
    private IElementType myType;
    /** Nesting of character classes; inside one other rules hold */
    private int myClassDepth;
    /** Whether the last token opened a class ("[" or "[^"), so "]" is a character */
    private boolean myClassStart;
    /** Inside "{n,m}" */
    private boolean myInQuantifier;
    /** After "[:" of a POSIX class: its name, then ":]" */
    private boolean myPosixNameNext;
    private boolean myPosixEndNext;

    public RegExpLexer(EnumSet<RegExpCapability> capabilities) {
        myCapabilities = capabilities;
    }

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myEnd = endOffset;
        myTokenEnd = startOffset;
        myClassDepth = 0;
        myInQuantifier = false;
        myClassStart = false;
        myPosixNameNext = false;
        myPosixEndNext = false;
        advance();
    }

    @Override
    public int getState() {
        return myClassDepth > 0 || myInQuantifier ? 1 : 0;
    }

    @Override
    public IElementType getTokenType() {
        return myType;
    }

    @Override
    public int getTokenStart() {
        return myStart;
    }

    @Override
    public int getTokenEnd() {
        return myTokenEnd;
    }

    @Override
    public CharSequence getBufferSequence() {
        return myBuffer;
    }

    @Override
    public int getBufferEnd() {
        return myEnd;
    }

    private char at(int offset) {
        final int index = myStart + offset;
        return index < myEnd ? myBuffer.charAt(index) : '\uffff';
    }

    private boolean startsWith(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (at(i) != s.charAt(i)) return false;
        }
        return true;
    }

    private void token(IElementType type, int length) {
        myType = type;
        myTokenEnd = Math.min(myStart + length, myEnd);
    }

    @Override
    public void advance() {
        myStart = myTokenEnd;
        if (myStart >= myEnd) {
            myType = null;
            return;
        }
        final boolean classStart = myClassStart;
        myClassStart = false;
        if (myInQuantifier) {
            lexQuantifier();
        }
        else if (myClassDepth > 0) {
            lexClass(classStart);
        }
        else {
            lexPattern();
        }
    }

    private void lexPattern() {
        final char c = at(0);
        switch (c) {
            case '\\':
                lexEscape();
                return;
            case '[':
                myClassDepth++;
                myClassStart = true;
                token(CLASS_BEGIN, 1);
                return;
            case '(':
                lexGroupStart();
                return;
            case ')':
                token(GROUP_END, 1);
                return;
            case '|':
                token(UNION, 1);
                return;
            case '^':
                token(CARET, 1);
                return;
            case '$':
                token(DOLLAR, 1);
                return;
            case '.':
                token(DOT, 1);
                return;
            case '*':
                token(STAR, 1);
                return;
            case '+':
                token(PLUS, 1);
                return;
            case '?':
                token(QUEST, 1);
                return;
            case '{':
                if (isQuantifierBraces()) {
                    myInQuantifier = true;
                    token(LBRACE, 1);
                }
                else {
                    token(myCapabilities.contains(RegExpCapability.DANGLING_METACHARACTERS) ? CHARACTER : BAD_CHARACTER, 1);
                }
                return;
            case ']':
            case '}':
                token(myCapabilities.contains(RegExpCapability.DANGLING_METACHARACTERS) ? CHARACTER : BAD_CHARACTER, 1);
                return;
            default:
                token(CHARACTER, 1);
        }
    }

    /** "{n}", "{n,}", "{n,m}", and with OMIT_NUMBERS_IN_QUANTIFIERS "{,m}" */
    private boolean isQuantifierBraces() {
        int i = 1;
        final boolean leading = Character.isDigit(at(i));
        while (Character.isDigit(at(i))) i++;
        if (!leading && !(at(i) == ',' && myCapabilities.contains(RegExpCapability.OMIT_NUMBERS_IN_QUANTIFIERS))) {
            return false;
        }
        if (at(i) == ',') {
            i++;
            while (Character.isDigit(at(i))) i++;
        }
        return at(i) == '}';
    }

    private void lexQuantifier() {
        final char c = at(0);
        if (Character.isDigit(c)) {
            int i = 1;
            while (Character.isDigit(at(i))) i++;
            token(NUMBER, i);
        }
        else if (c == ',') {
            token(COMMA, 1);
        }
        else {
            myInQuantifier = false;
            token(c == '}' ? RBRACE : BAD_CHARACTER, 1);
        }
    }

    private void lexGroupStart() {
        if (startsWith("(?:")) token(NON_CAPT_GROUP, 3);
        else if (startsWith("(?=")) token(POS_LOOKAHEAD, 3);
        else if (startsWith("(?!")) token(NEG_LOOKAHEAD, 3);
        else if (startsWith("(?<=")) token(POS_LOOKBEHIND, 4);
        else if (startsWith("(?<!")) token(NEG_LOOKBEHIND, 4);
        else if (startsWith("(?#")) {
            int i = 3;
            while (myStart + i < myEnd && at(i) != ')') i++;
            token(COMMENT, i + 1);
        }
        else if (startsWith("(?<") || startsWith("(?'")) {
            final char close = at(2) == '<' ? '>' : '\'';
            int i = 3;
            while (Character.isLetterOrDigit(at(i)) || at(i) == '_') i++;
            token(at(i) == close ? NAMED_GROUP : BAD_CHARACTER, at(i) == close ? i + 1 : 3);
        }
        else if (startsWith("(?")) {
            // (?imx-imx) sets options, (?imx-imx: opens a group with them
            int i = 2;
            while ("imx-".indexOf(at(i)) >= 0 && myStart + i < myEnd) i++;
            if (at(i) == ')') {
                token(SET_OPTIONS, i + 1);
            }
            else if (at(i) == ':') {
                token(NON_CAPT_GROUP, i + 1);
            }
            else {
                token(BAD_CHARACTER, 2);
            }
        }
        else {
            token(GROUP_BEGIN, 1);
        }
    }

    private void lexEscape() {
        final char c = at(1);
        if (myStart + 1 >= myEnd) {
            token(BAD_CHARACTER, 1);
            return;
        }
        if ("dDwWsS".indexOf(c) >= 0 ||
            ((c == 'h' || c == 'H') && myCapabilities.contains(RegExpCapability.ALLOW_HEX_DIGIT_CLASS))) {
            token(CHAR_CLASS, 2);
        }
        else if (myClassDepth == 0 && "bBAzZG".indexOf(c) >= 0) {
            token(BOUNDARY, 2);
        }
        else if (c == '0') {
            int i = 2;
            while (i < 4 && at(i) >= '0' && at(i) <= '7') i++;
            token(OCT_CHAR, i);
        }
        else if (c >= '1' && c <= '9') {
            int i = 2;
            while (Character.isDigit(at(i))) i++;
            final boolean octal = myCapabilities.contains(RegExpCapability.OCTAL_NO_LEADING_ZERO) &&
                                  (i > 2 || myClassDepth > 0) && isOctal(1, i);
            token(octal ? OCT_CHAR : myClassDepth > 0 ? ESC_CHARACTER : BACKREF, i);
        }
        else if (c == 'x') {
            int i = 2;
            while (i < 4 && Character.digit(at(i), 16) >= 0) i++;
            token(HEX_CHAR, i);
        }
        else if (c == 'u') {
            int i = 2;
            while (i < 6 && Character.digit(at(i), 16) >= 0) i++;
            token(UNICODE_CHAR, i);
        }
        else if ((c == 'p' || c == 'P') && at(2) == '{') {
            int i = 3;
            while (myStart + i < myEnd && at(i) != '}') i++;
            token(PROPERTY, i + 1);
        }
        else if (c == 'k' && at(2) == '<') {
            int i = 3;
            while (Character.isLetterOrDigit(at(i)) || at(i) == '_') i++;
            token(at(i) == '>' ? NAMED_GROUP_REF : ESC_CHARACTER, at(i) == '>' ? i + 1 : 2);
        }
        else if ("ntrfvea".indexOf(c) >= 0) {
            token(ESC_CTRL_CHARACTER, 2);
        }
        else {
            // Any other escape, "\Q" included, becomes one two-character ESC_CHARACTER here,
            // whereas the host's lexer treats "\Q...\E" as a quoted run with tokens of its own.
            token(ESC_CHARACTER, 2);
        }
    }

    private boolean isOctal(int from, int to) {
        for (int i = from; i < to; i++) {
            if (at(i) < '0' || at(i) > '7') return false;
        }
        return true;
    }

    private void lexClass(boolean classStart) {
        final char c = at(0);
        if (classStart && c == '^') {
            myClassStart = true;
            token(CARET, 1);
        }
        else if (c == ']' && !classStart) {
            myClassDepth--;
            token(CLASS_END, 1);
        }
        else if (c == '[') {
            if (myCapabilities.contains(RegExpCapability.POSIX_BRACKET_EXPRESSIONS) && at(1) == ':') {
                token(BRACKET_EXPRESSION_BEGIN, 2);
                myPosixNameNext = true;
                return;
            }
            // A "[" inside a class always opens a nested class in this stub, whereas the host's
            // lexer does so only when the NESTED_CHARACTER_CLASSES capability is given.
            myClassDepth++;
            myClassStart = true;
            token(CLASS_BEGIN, 1);
        }
        else if (myPosixNameNext) {
            myPosixNameNext = false;
            int i = 0;
            while (Character.isLetter(at(i))) i++;
            if (i > 0) {
                token(NAME, i);
            }
            else {
                lexClassCharacter(c);
            }
        }
        else if (c == ':' && at(1) == ']' && myClassDepth > 0 && myPosixEndNext) {
            token(BRACKET_EXPRESSION_END, 2);
        }
        else {
            lexClassCharacter(c);
        }
        myPosixEndNext = myType == NAME;
    }

    private void lexClassCharacter(char c) {
        if (c == '\\') {
            lexEscape();
        }
        else if (c == '-' && at(1) != ']') {
            token(MINUS, 1);
        }
        else if (c == '&' && at(1) == '&') {
            token(ANDAND, 2);
        }
        else {
            token(CHARACTER, 1);
        }
    }
}
