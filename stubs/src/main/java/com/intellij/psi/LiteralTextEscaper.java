// Stand-in of the host platform: maps between a literal's text in its host and the decoded text of the
// code inside it.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
    protected final T myHost;

    protected LiteralTextEscaper(T host) {
        myHost = host;
    }

    /** Appends the decoded text of the range to outChars; false where the text cannot be decoded. */
    public abstract boolean decode(TextRange rangeInsideHost, StringBuilder outChars);

    /** The host offset of a decoded offset, or -1. */
    public abstract int getOffsetInHost(int offsetInDecoded, TextRange rangeInsideHost);

    public abstract boolean isOneLine();

    public TextRange getRelevantTextRange() {
        return TextRange.from(0, myHost.getTextLength());
    }
}
