// Stand-in of the host platform: the parsing of the host's languages whose files plug-ins read only in their
// comments: plain text (one text token), JavaScript (// and /* */ comments) and CSS (/* */ comments). The tree
// of a file is a flat run of text and comment tokens; quoted strings are text.
package com.intellij.psi.impl.source;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.LexerBase;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class TextWithCommentsParserDefinition implements ParserDefinition {
    private final IFileElementType myFileType;
    private final IElementType myText;
    private final IElementType myComment;
    private final boolean myLineComments;
    private final boolean myBlockComments;

    public TextWithCommentsParserDefinition(Language language, boolean lineComments, boolean blockComments) {
        myFileType = new IFileElementType(language);
        myText = new IElementType("TEXT", language);
        myComment = new IElementType("COMMENT", language);
        myLineComments = lineComments;
        myBlockComments = blockComments;
    }

    @Override
    public Lexer createLexer(Project project) {
        return new LexerBase() {
            private CharSequence myBuffer;
            private String myString;
            private int myStart;
            private int myEnd;
            private int myBufferEnd;

            @Override
            public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
                myBuffer = buffer;
                myString = buffer.subSequence(0, endOffset).toString();
                myBufferEnd = endOffset;
                myEnd = startOffset;
                advance();
            }

            @Override
            public int getState() {
                return 0;
            }

            @Override
            public IElementType getTokenType() {
                return myStart >= myBufferEnd ? null : isComment(myStart) ? myComment : myText;
            }

            @Override
            public int getTokenStart() {
                return myStart;
            }

            @Override
            public int getTokenEnd() {
                return myEnd;
            }

            @Override
            public void advance() {
                myStart = myEnd;
                if (myStart >= myBufferEnd) return;
                if (isComment(myStart)) {
                    final boolean line = myString.startsWith("//", myStart);
                    final int close = line ? myString.indexOf('\n', myStart) : myString.indexOf("*/", myStart + 2);
                    myEnd = close < 0 ? myBufferEnd : line ? close : close + 2;
                    return;
                }
                int i = myStart;
                while (i < myBufferEnd && (i == myStart || !isComment(i))) {
                    final char c = myString.charAt(i++);
                    if (c == '"' || c == '\'') {
                        while (i < myBufferEnd && myString.charAt(i) != c && myString.charAt(i) != '\n') i += myString.charAt(i) == '\\' ? 2 : 1;
                        i = Math.min(i + 1, myBufferEnd);
                    }
                }
                myEnd = i;
            }

            private boolean isComment(int offset) {
                return myLineComments && startsWith(offset, "//") || myBlockComments && startsWith(offset, "/*");
            }

            private boolean startsWith(int offset, String prefix) {
                return myString.startsWith(prefix, offset);
            }

            @Override
            public CharSequence getBufferSequence() {
                return myBuffer;
            }

            @Override
            public int getBufferEnd() {
                return myBufferEnd;
            }
        };
    }

    @Override
    public PsiParser createParser(Project project) {
        return (IElementType root, PsiBuilder builder) -> {
            final PsiBuilder.Marker marker = builder.mark();
            while (!builder.eof()) builder.advanceLexer();
            marker.done(root);
            return builder.getTreeBuilt();
        };
    }

    @Override
    public IFileElementType getFileNodeType() {
        return myFileType;
    }

    /**
     * Whitespace is no token of its own here, and quoted strings are no string literal elements
     * below, unlike the host's JavaScript and CSS definitions, whose lexers give whitespace and
     * string literal tokens of their own.
     */
    @Override
    public TokenSet getWhitespaceTokens() {
        return TokenSet.EMPTY;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(myComment);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.EMPTY;
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        return new ASTWrapperPsiElement(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new PsiFileBase(viewProvider, myFileType.getLanguage()) {
            @Override
            public FileType getFileType() {
                final VirtualFile file = getViewProvider().getVirtualFile();
                return file != null ? FileTypeManager.getInstance().getFileTypeByFile(file) : FileTypes.PLAIN_TEXT;
            }
        };
    }

    @Override
    public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
        return SpaceRequirements.MAY;
    }
}
