// Stand-in of the host platform: makes the PsiBuilder of a text for a language's parser.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;

public class PsiBuilderFactory {
    private static final PsiBuilderFactory INSTANCE = new PsiBuilderFactory();

    public static PsiBuilderFactory getInstance() {
        return INSTANCE;
    }

    /** With a null lexer, the language's parser definition gives one. */
    public PsiBuilder createBuilder(Project project, ASTNode chameleon, Lexer lexer, Language language, CharSequence text) {
        final ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
        if (definition == null) throw new IllegalStateException("No parser definition for " + language);
        return createBuilder(definition, lexer != null ? lexer : definition.createLexer(project), text);
    }

    public PsiBuilder createBuilder(ParserDefinition definition, Lexer lexer, CharSequence text) {
        return new PsiBuilderImpl(lexer, definition.getWhitespaceTokens(), definition.getCommentTokens(), text);
    }
}
