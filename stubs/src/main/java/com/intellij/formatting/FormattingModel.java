// Stand-in of the host platform: a file's blocks and the way the formatter changes its white space.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

public interface FormattingModel {
    Block getRootBlock();

    /** The text the blocks' ranges point into. */
    CharSequence getText();

    /** Puts the white space in place of the text in the range. */
    void replaceWhiteSpace(TextRange range, String whiteSpace);

    void commitChanges();
}
