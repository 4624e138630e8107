// Stand-in of the host platform: the PSI file of a language, parsed with the language's parser definition.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;

public abstract class PsiFileBase extends PsiFileImpl {
    protected PsiFileBase(FileViewProvider viewProvider, Language language) {
        super(viewProvider);
        final ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
        if (definition == null) throw new IllegalStateException("No parser definition for " + language);
        init(definition.getFileNodeType(), definition.getFileNodeType());
    }
}
