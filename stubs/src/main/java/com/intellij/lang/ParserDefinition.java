// Stand-in of the host platform: what a language gives for parsing its files.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public interface ParserDefinition {
    Lexer createLexer(Project project);

    PsiParser createParser(Project project);

    IFileElementType getFileNodeType();

    TokenSet getWhitespaceTokens();

    TokenSet getCommentTokens();

    TokenSet getStringLiteralElements();

    PsiElement createElement(ASTNode node);

    PsiFile createFile(FileViewProvider viewProvider);

    /**
     * Abstract in this stub, unlike the platform interface, where it is a default method that
     * answers MAY.
     */
    SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right);

    enum SpaceRequirements {
        MAY, MUST, MUST_NOT, MUST_LINE_BREAK
    }
}
