package org.jetbrains.plugins.ruby.rdoc.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;

/**
 * Splits RDoc text (a documentation comment with or without its '#' leaders, or an .rdoc file)
 * into RDocTokenTypes tokens. Headings and rules are known at the start of a line only, after
 * blanks and one '#'. With trackTypes, the [...] after a YARD tag gives TYPE tokens and the first
 * word after the tag (the name it documents) gives PARAM_NAME for @param, MESSAGE for the others;
 * without it they are plain text.
 */
public class RDocLexer extends LexerBase {
  private static final Map<String, IElementType> TAGS = new HashMap<String, IElementType>();

  static {
    TAGS.put("@param", RDocTokenTypes.PARAM);
    TAGS.put("@return", RDocTokenTypes.RETURN);
    TAGS.put("@raise", RDocTokenTypes.RAISE);
    TAGS.put("@deprecated", RDocTokenTypes.DEPRECATED);
    TAGS.put("@type", RDocTokenTypes.TYPE_TAG);
    TAGS.put("@attr", RDocTokenTypes.ATTR);
    TAGS.put("@attr_reader", RDocTokenTypes.ATTR);
    TAGS.put("@attr_writer", RDocTokenTypes.ATTR);
    TAGS.put("@!attribute", RDocTokenTypes.ATTRIBUTE_DIRECTIVE);
    TAGS.put("@!method", RDocTokenTypes.METHOD_DIRECTIVE);
  }

  // states, kept in getState() so that lexing may restart at any token
  private static final int LINE_START = 1;
  /** after a tag, before its name: a [...] here holds types */
  private static final int AFTER_TAG = 2;
  /** inside the [...] of a tag */
  private static final int IN_TYPES = 4;
  /** the tag's name is a PARAM_NAME rather than a MESSAGE */
  private static final int PARAM_TAG = 8;
  /** the tag's name is behind: only types may follow */
  private static final int NAME_DONE = 16;

  private final boolean myTrackTypes;
  private CharSequence myBuffer;
  private int myBufferEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  private int myState;
  private int myTokenState;

  public RDocLexer(boolean trackTypes) {
    myTrackTypes = trackTypes;
  }

  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTokenStart = myTokenEnd = startOffset;
    final boolean lineStart = startOffset == 0 || buffer.charAt(startOffset - 1) == '\n' || buffer.charAt(startOffset - 1) == '\r';
    myState = initialState == 0 && lineStart ? LINE_START : initialState;
    locateToken();
  }

  public int getState() {
    return myTokenState;
  }

  public IElementType getTokenType() {
    return myTokenType;
  }

  public int getTokenStart() {
    return myTokenStart;
  }

  public int getTokenEnd() {
    return myTokenEnd;
  }

  public void advance() {
    myTokenStart = myTokenEnd;
    locateToken();
  }

  @NotNull
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myBufferEnd;
  }

  private char charAt(int i) {
    return i < myBufferEnd ? myBuffer.charAt(i) : '\0';
  }

  private void locateToken() {
    myTokenState = myState;
    final int p = myTokenStart;
    if (p >= myBufferEnd) {
      myTokenType = null;
      myTokenEnd = p;
      return;
    }
    final char c = charAt(p);
    final boolean lineStart = (myState & LINE_START) != 0;
    final int tagState = myState & ~LINE_START;
    int end;

    if (c == '\n' || c == '\r') {
      end = c == '\r' && charAt(p + 1) == '\n' ? p + 2 : p + 1;
      finish(RDocTokenTypes.EOL, end, LINE_START);
      return;
    }
    if (c == ' ' || c == '\t') {
      end = p;
      while (charAt(end) == ' ' || charAt(end) == '\t') end++;
      finish(RDocTokenTypes.WHITESPACE, end, myState);
      return;
    }
    if (lineStart && c == '=') {
      finish(RDocTokenTypes.HEADINGS, lineEnd(p), 0);
      return;
    }
    if (lineStart && c == '-' && charAt(p + 1) == '-' && charAt(p + 2) == '-') {
      end = p;
      while (charAt(end) == '-') end++;
      if (isBlankToLineEnd(end)) {
        finish(RDocTokenTypes.RULE, end, 0);
        return;
      }
    }
    if ((tagState & IN_TYPES) != 0) {
      locateTypeToken(p, c);
      return;
    }
    if (c == '#') {
      // a '#' that begins the line is the comment leader: the line start goes on past it
      finish(RDocTokenTypes.HASH, p + 1, lineStart ? LINE_START : 0);
      return;
    }
    if ((tagState & AFTER_TAG) != 0) {
      if (c == '[' && myTrackTypes) {
        finish(RDocTokenTypes.TEXT, p + 1, tagState | IN_TYPES);
        return;
      }
      if ((tagState & NAME_DONE) == 0 && isWordStart(c)) {
        end = wordEnd(p);
        // the name stays open to types written after it: "@param name [String]"
        finish((tagState & PARAM_TAG) != 0 ? RDocTokenTypes.PARAM_NAME : RDocTokenTypes.MESSAGE, end,
               AFTER_TAG | NAME_DONE);
        return;
      }
    }

    if (c == '@') {
      end = p + 1;
      if (charAt(end) == '@') end++;
      else if (charAt(end) == '!') end++;
      if (isWordStart(charAt(end))) {
        end = wordEnd(end);
        final String text = myBuffer.subSequence(p, end).toString();
        final IElementType tag = TAGS.get(text);
        if (tag != null) {
          int next = 0;
          if (myTrackTypes) {
            next = AFTER_TAG;
            if (tag == RDocTokenTypes.PARAM) next |= PARAM_TAG;
          }
          finish(tag, end, next);
        }
        else if (text.startsWith("@!")) {
          finish(RDocTokenTypes.TEXT, end, 0);
        }
        else {
          // other YARD tags begin a line; "@name" in running text is an instance variable
          finish(lineStart && !text.startsWith("@@") ? RDocTokenTypes.RESWORD : RDocTokenTypes.VAR, end, 0);
        }
        return;
      }
    }
    if (c == '$' && p + 1 < myBufferEnd) {
      final char n = charAt(p + 1);
      if (isWordStart(n)) {
        finish(RDocTokenTypes.GVAR, wordEnd(p + 1), 0);
        return;
      }
      if ("!@&`'+~=/\\,;.<>_*$?:\"0123456789".indexOf(n) >= 0) {
        finish(RDocTokenTypes.GVAR, p + 2, 0);
        return;
      }
    }
    if (c == ':') {
      if (charAt(p + 1) == ':') {
        finish(RDocTokenTypes.DELIMITER, p + 2, 0);
        return;
      }
      end = p + 1;
      while (isWordChar(charAt(end)) || charAt(end) == '-') end++;
      if (end > p + 1 && charAt(end) == ':' && charAt(end + 1) != ':') {
        finish(RDocTokenTypes.DIRECTIVE, end + 1, 0);
        return;
      }
      if (isWordStart(charAt(p + 1)) && !isWordChar(prevChar(p))) {
        end = wordEnd(p + 1);
        if (charAt(end) == '=' && charAt(end + 1) != '=' && charAt(end + 1) != '>') end++;
        finish(RDocTokenTypes.SYMBOL, end, 0);
        return;
      }
    }
    if (c == '\'' || c == '"') {
      if (!isWordChar(prevChar(p))) {
        end = p + 1;
        while (end < myBufferEnd && charAt(end) != c && charAt(end) != '\n' && charAt(end) != '\r') {
          end += charAt(end) == '\\' && end + 1 < myBufferEnd ? 2 : 1;
        }
        if (charAt(end) == c && end > p + 1 && !isWordChar(charAt(end + 1))) {
          finish(RDocTokenTypes.STRING, end + 1, 0);
          return;
        }
      }
    }
    if (c == '*' || c == '_' || c == '+') {
      end = markupEnd(p, c);
      if (end > 0) {
        finish(c == '*' ? RDocTokenTypes.BOLD : c == '_' ? RDocTokenTypes.ITALIC : RDocTokenTypes.TYPE_WRITER, end, 0);
        return;
      }
    }
    if (Character.isDigit(c)) {
      end = p;
      while (Character.isDigit(charAt(end)) || charAt(end) == '_' && Character.isDigit(charAt(end + 1))) end++;
      IElementType type = RDocTokenTypes.INTEGER;
      if (charAt(end) == '.' && Character.isDigit(charAt(end + 1))) {
        end++;
        while (Character.isDigit(charAt(end))) end++;
        type = RDocTokenTypes.FLOAT;
      }
      if (!isWordChar(charAt(end))) {
        finish(type, end, 0);
        return;
      }
    }
    if (isWordStart(c) || Character.isDigit(c)) {
      end = urlEnd(p);
      if (end > 0) {
        finish(RDocTokenTypes.URL, end, 0);
        return;
      }
      end = emailEnd(p);
      if (end > 0) {
        finish(RDocTokenTypes.EMAIL, end, 0);
        return;
      }
      if (isWordStart(c)) {
        finish(RDocTokenTypes.CID, wordEnd(p), 0);
        return;
      }
      end = p;
      while (isWordChar(charAt(end))) end++;
      finish(RDocTokenTypes.TEXT, end, 0);
      return;
    }
    if (c == ',' || c == '.') {
      finish(RDocTokenTypes.DELIMITER, p + 1, 0);
      return;
    }
    finish(RDocTokenTypes.TEXT, p + 1, 0);
  }

  private void locateTypeToken(int p, char c) {
    if (isWordStart(c)) {
      finish(RDocTokenTypes.TYPE, wordEnd(p), myState);
    }
    else if (c == ':' && charAt(p + 1) == ':') {
      finish(RDocTokenTypes.COLON2, p + 2, myState);
    }
    else if (c == ']') {
      finish(RDocTokenTypes.TEXT, p + 1, myState & ~IN_TYPES);
    }
    else {
      // ',', '<', '>', '(', ')', '{', '}' and the like separate the types
      finish(RDocTokenTypes.DELIMITER, p + 1, myState);
    }
  }

  private void finish(IElementType type, int end, int nextState) {
    myTokenType = type;
    myTokenEnd = Math.min(end, myBufferEnd);
    myState = nextState;
  }

  private char prevChar(int p) {
    return p > 0 ? myBuffer.charAt(p - 1) : '\0';
  }

  private static boolean isWordStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  /** The end of a Ruby name: letters, digits and '_', with one '?' or '!' at the end. */
  private int wordEnd(int p) {
    int end = p;
    while (isWordChar(charAt(end))) end++;
    if ((charAt(end) == '?' || charAt(end) == '!') && !isWordChar(charAt(end + 1)) && charAt(end + 1) != '=') end++;
    return end;
  }

  private int lineEnd(int p) {
    int end = p;
    while (end < myBufferEnd && charAt(end) != '\n' && charAt(end) != '\r') end++;
    return end;
  }

  private boolean isBlankToLineEnd(int p) {
    final int end = lineEnd(p);
    for (int i = p; i < end; i++) {
      if (charAt(i) != ' ' && charAt(i) != '\t') return false;
    }
    return true;
  }

  /**
   * *bold*, _italic_ and +code+: the opening mark follows no letter, the text has no blank and
   * the closing mark is followed by no letter. Returns the end after the closing mark, or -1.
   */
  private int markupEnd(int p, char mark) {
    if (isWordChar(prevChar(p)) || prevChar(p) == mark) return -1;
    int end = p + 1;
    while (end < myBufferEnd && charAt(end) != mark && !Character.isWhitespace(charAt(end))) end++;
    if (end == p + 1 || charAt(end) != mark || isWordChar(charAt(end + 1))) return -1;
    return end + 1;
  }

  /** http://, https://, ftp://, mailto: and www. addresses, without closing punctuation. Returns -1 if none. */
  private int urlEnd(int p) {
    final String rest = myBuffer.subSequence(p, Math.min(myBufferEnd, p + 8)).toString();
    int start;
    if (rest.startsWith("http://") || rest.startsWith("ftp://")) start = p + rest.indexOf("//") + 2;
    else if (rest.startsWith("https://")) start = p + 8;
    else if (rest.startsWith("mailto:")) start = p + 7;
    else if (rest.startsWith("www.") && isWordChar(charAt(p + 4))) start = p + 4;
    else return -1;
    int end = start;
    while (end < myBufferEnd && !Character.isWhitespace(charAt(end)) && "\"'<>".indexOf(charAt(end)) < 0) end++;
    while (end > start && ".,;:!?)]}".indexOf(charAt(end - 1)) >= 0) end--;
    return end > start ? end : -1;
  }

  /** name@host.domain, or -1. */
  private int emailEnd(int p) {
    int at = p;
    while (isWordChar(charAt(at)) || charAt(at) == '.' || charAt(at) == '-' || charAt(at) == '+') at++;
    if (charAt(at) != '@' || !isWordChar(charAt(at + 1))) return -1;
    int end = at + 1;
    int lastDot = -1;
    while (isWordChar(charAt(end)) || charAt(end) == '-' || charAt(end) == '.' && isWordChar(charAt(end + 1))) {
      if (charAt(end) == '.') lastDot = end;
      end++;
    }
    return lastDot > at ? end : -1;
  }
}
