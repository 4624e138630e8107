package org.jetbrains.plugins.ruby.ruby.lang.lexer.managers;

class ReadingManager {

  private final AbstractRubyLexer lexer;

  /*  general indexing: absolute
   *  onlyIdentifierIndexing: starts from zero*/
  // Input buffer
  private CharSequence buffer;

  /*lexer correctly parse only this offsets range in given buffer*/
  private int rangeEnd;
  private int rangeStart;

  public ReadingManager(AbstractRubyLexer lexer) {
    this.lexer = lexer;
    this.buffer = lexer.getBuffer();
  }


  protected void reset(final int startOffset, final int endOffset) {
    // Re-read on every reset so the range is checked against the lexer's current buffer.
    buffer = lexer.getBuffer();

    /*  general indexing: absolute
    *  onlyIdentifierIndexing: starts from zero*/
    this.rangeStart = startOffset;
    this.rangeEnd = endOffset;

    assert (this.rangeEnd <= buffer.length()) : this.rangeEnd+" must be smaller than "+buffer.length();
  }

  public char safeReadAt(final int offset) {
    final int onlyStart = lexer.getTokenStart();
    if (canReadAt(offset)) {
      return buffer.charAt(onlyStart + offset);
    }
    return '\uffff';
  }

  public boolean canReadAt(final int offset) {
    final int absoluteOffset = lexer.getTokenStart() + offset;
    return  (rangeStart <= absoluteOffset) && (absoluteOffset < rangeEnd);
  }

  /**
   * Starts with offset
   * @param offset start reading offset
   * @param length 	max length
   */
  public String safeReadStringAt(final int offset, final int length) {
    String result = "";
    int currentOffset = 0;
    // Stops at the range end or after length chars, so the result may be shorter than length, and
    // is empty when length <= 0.
    while (canReadAt(offset + currentOffset) && currentOffset < length) {
      result += safeReadAt(offset + currentOffset);
      currentOffset++;
    }

    return result;
  }
}
