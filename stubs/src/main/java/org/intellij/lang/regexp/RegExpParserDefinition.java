// Stand-in of the host platform: parses the regular expression language; dialects override the lexer,
// parser, file type and file.
package org.intellij.lang.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.EnumSet;

public class RegExpParserDefinition implements ParserDefinition {
    public static final IFileElementType REGEXP_FILE = new IFileElementType("REGEXP_FILE", RegExpLanguage.INSTANCE);

    @Override
    public Lexer createLexer(Project project) {
        // This stub lexes with no capabilities at all, whereas the host's definition starts from a
        // non-empty default set of capabilities.
        return new RegExpLexer(EnumSet.noneOf(RegExpCapability.class));
    }

    @Override
    public PsiParser createParser(Project project) {
        return new RegExpParser(EnumSet.noneOf(RegExpCapability.class));
    }

    @Override
    public IFileElementType getFileNodeType() {
        return REGEXP_FILE;
    }

    @Override
    public TokenSet getWhitespaceTokens() {
        return TokenSet.EMPTY;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(RegExpTT.COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.EMPTY;
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        return org.intellij.lang.regexp.psi.impl.RegExpElementImpl.create(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new RegExpFile(viewProvider, RegExpLanguage.INSTANCE);
    }

    @Override
    public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
        return SpaceRequirements.MUST_NOT;
    }
}
