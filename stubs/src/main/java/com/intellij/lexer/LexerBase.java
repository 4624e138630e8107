// Stand-in of the host platform: base class for hand-written lexers.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
}
