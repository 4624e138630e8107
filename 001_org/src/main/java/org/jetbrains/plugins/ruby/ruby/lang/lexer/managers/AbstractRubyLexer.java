package org.jetbrains.plugins.ruby.ruby.lang.lexer.managers;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

/**
 * Base of the Ruby lexers: keeps the buffer and the current token, and reads characters relative to
 * the token start through a ReadingManager, which stops at the end of the lexed range. A subclass
 * recognizes one token per {@link #lexToken()} call.
 */
public abstract class AbstractRubyLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myTokenStart;
  private int myTokenEnd;
  private int myBufferEnd;
  private IElementType myTokenType;
  private final ReadingManager myReadingManager = new ReadingManager(this);

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myTokenStart = startOffset;
    myTokenEnd = startOffset;
    myBufferEnd = endOffset;
    myReadingManager.reset(startOffset, endOffset);
    reset(initialState);
    advance();
  }

  /**
   * Clears the lexer's own state before a new run.
   */
  protected abstract void reset(int initialState);

  /**
   * Recognizes the token at the token start.
   *
   * @return its type, with {@link #setTokenLength(int)} called; null at the end of the range
   */
  protected abstract IElementType lexToken();

  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myBufferEnd) {
      myTokenType = null;
      return;
    }
    myTokenType = lexToken();
    if (myTokenType != null && myTokenEnd <= myTokenStart) {
      throw new IllegalStateException("Empty token " + myTokenType + " at " + myTokenStart);
    }
  }

  protected void setTokenLength(int length) {
    myTokenEnd = myTokenStart + length;
  }

  /**
   * @return the character at the offset from the token start, or '\uffff' outside the range
   */
  protected char read(int offset) {
    return myReadingManager.safeReadAt(offset);
  }

  protected boolean canRead(int offset) {
    return myReadingManager.canReadAt(offset);
  }

  protected String readString(int offset, int length) {
    return myReadingManager.safeReadStringAt(offset, length);
  }

  public CharSequence getBuffer() {
    return myBuffer;
  }

  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myBufferEnd;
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
}
