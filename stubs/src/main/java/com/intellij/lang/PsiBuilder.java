// Stand-in of the host platform: the token stream a parser reads, and the markers it sets to make the tree.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface PsiBuilder {
    CharSequence getOriginalText();

    void advanceLexer();

    IElementType getTokenType();

    String getTokenText();

    int getCurrentOffset();

    boolean eof();

    Marker mark();

    void error(String messageText);

    IElementType rawLookup(int steps);

    int rawTokenTypeStart(int steps);

    IElementType lookAhead(int steps);

    ASTNode getTreeBuilt();

    void setDebugMode(boolean dbgMode);

    interface Marker {
        Marker precede();

        void drop();

        void rollbackTo();

        void done(IElementType type);

        void doneBefore(IElementType type, Marker before);

        void error(String message);
    }
}
