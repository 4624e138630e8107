/*
 * Maps between a regexp literal's raw text and the text seen by the injected regexp language. The
 * only difference handled is an escaped slash. decode removes the backslash, and getOffsetInHost
 * adds one host character back for each escaped slash before the requested position. The literal
 * is reported as single-line.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;

import org.jetbrains.annotations.NotNull;

public class RegexpLiteralTextEscaper extends LiteralTextEscaper<RRegexpLiteralImpl> {
  protected RegexpLiteralTextEscaper(@NotNull RRegexpLiteralImpl host) {
    super(host);
  }

  @Override
  public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
    // rangeInsideHost is relative to the host's text, so substring picks out the pattern content.
    String input = rangeInsideHost.substring(((RRegexpLiteralImpl)this.myHost).getText());
    // The Java regex matches a backslash followed by a slash, and "/" replaces the pair; every
    // other escape passes through unchanged, and decoding never reports failure.
    outChars.append(input.replaceAll("\\\\/", "/"));
    return true;
  }

  @Override
  public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
    // The decoded offset is first shifted into host coordinates and clamped to the range.
    int offsetInEncoded = offsetInDecoded + rangeInsideHost.getStartOffset();
    if (offsetInEncoded < rangeInsideHost.getStartOffset()) {
      offsetInEncoded = rangeInsideHost.getStartOffset();
    }

    if (offsetInEncoded > rangeInsideHost.getEndOffset()) {
      offsetInEncoded = rangeInsideHost.getEndOffset();
    }

    String rawValue = rangeInsideHost.substring(((RRegexpLiteralImpl)this.myHost).getText());
    // Indexes found here are relative to the range start, which the loop adds back before
    // comparing.
    int offset = rawValue.indexOf("\\/");
    int length = rawValue.length();

    // every escaped slash before the offset takes one extra character in the host
    while(offset < length && offset + rangeInsideHost.getStartOffset() < offsetInEncoded && offset >= 0) {
      // Example: host "/a\/b/" with range 1 to 5; decoded offset 2 (the b) gives 3, the escaped
      // slash at raw index 1 satisfies 1+1<3, so the result becomes 4, the b in the host.
      ++offsetInEncoded;
      offset = rawValue.indexOf("\\/", offset + 1);
    }

    return offsetInEncoded;
  }

  @Override
  public boolean isOneLine() {
    return true;
  }
}
