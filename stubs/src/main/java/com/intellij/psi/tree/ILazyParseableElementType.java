// Stand-in of the host platform: an element type whose content is parsed on its own, with its language's parser.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.PsiElement;

public class ILazyParseableElementType extends IElementType {
    public ILazyParseableElementType(String debugName, Language language) {
        super(debugName, language);
    }

    /** Parses the text of the chameleon node; returns the first node of the result. */
    public ASTNode parseContents(ASTNode chameleon) {
        return doParseContents(chameleon, chameleon.getPsi());
    }

    protected ASTNode doParseContents(ASTNode chameleon, PsiElement psi) {
        final Language language = getLanguageForParser(psi);
        final ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
        final PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(psi.getProject(), chameleon, null, language, chameleon.getChars());
        return definition.createParser(psi.getProject()).parse(this, builder).getFirstChildNode();
    }

    protected Language getLanguageForParser(PsiElement psi) {
        return getLanguage();
    }

    /** The node of this type for the text, when the type has a node class of its own; else null. */
    public ASTNode createNode(CharSequence text) {
        return null;
    }
}
