package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * A token of the Ruby lexer. The real text is the token as written in code ("def", "=>"), used in
 * parser messages; tokens of varying text have none and show their debug name.
 */
public class RubyTokenType extends IElementType {
  private final String myRealText;

  public RubyTokenType(@NonNls String debugName) {
    this(debugName, null);
  }

  public RubyTokenType(@NonNls String debugName, @NonNls String realText) {
    super(debugName, RubyLanguage.INSTANCE);
    myRealText = realText;
  }

  public String getRealText() {
    return myRealText != null ? myRealText : toString();
  }
}
