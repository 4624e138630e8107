// Stand-in of the host platform: the YAML plug-in's parsing of .yml files.
package org.jetbrains.yaml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.yaml.psi.YAMLCompoundValue;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl;

public class YAMLParserDefinition implements ParserDefinition {
    @Override
    public Lexer createLexer(Project project) {
        return new YAMLLexer();
    }

    @Override
    public PsiParser createParser(Project project) {
        return new YAMLParser();
    }

    @Override
    public IFileElementType getFileNodeType() {
        return YAMLElementTypes.FILE;
    }

    @Override
    public TokenSet getWhitespaceTokens() {
        return TokenSet.create(YAMLTokenTypes.WHITESPACE, YAMLTokenTypes.EOL);
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(YAMLTokenTypes.COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create(YAMLTokenTypes.SCALAR_STRING, YAMLTokenTypes.SCALAR_DSTRING);
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        final IElementType type = node.getElementType();
        if (type == YAMLElementTypes.DOCUMENT) return new YAMLDocument(node);
        if (type == YAMLElementTypes.KEY_VALUE_PAIR) return new YAMLKeyValue(node);
        if (type == YAMLElementTypes.COMPOUND_VALUE) return new YAMLCompoundValue(node);
        return new YAMLPsiElementImpl(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new YAMLFile(viewProvider);
    }

    @Override
    public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
        return SpaceRequirements.MAY;
    }
}
