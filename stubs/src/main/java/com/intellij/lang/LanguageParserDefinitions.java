// Stand-in of the host platform: finds a language's parser definition among those the plug-ins register.
package com.intellij.lang;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.idea.HostApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LanguageParserDefinitions {
    public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

    private final List<ParserDefinition> myExplicit = new CopyOnWriteArrayList<>();

    /** Adds a definition besides the registered lang.parserDefinition extensions. */
    public void addExplicitExtension(ParserDefinition definition) {
        myExplicit.add(definition);
    }

    /** The definition whose file element type is of the language. */
    public ParserDefinition forLanguage(Language language) {
        for (ParserDefinition definition : myExplicit) {
            if (definition.getFileNodeType().getLanguage() == language) return definition;
        }
        if (ApplicationManager.getApplication() instanceof HostApplication) {
            for (Object extension : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.lang.parserDefinition")) {
                final ParserDefinition definition = (ParserDefinition) extension;
                if (definition.getFileNodeType().getLanguage() == language) return definition;
            }
        }
        return null;
    }

    // the parser definitions of the host's own languages
    {
        addExplicitExtension(new org.intellij.lang.regexp.RegExpParserDefinition());
        addExplicitExtension(new com.intellij.psi.impl.source.TextWithCommentsParserDefinition(
            com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE, false, false));
        addExplicitExtension(new com.intellij.psi.impl.source.TextWithCommentsParserDefinition(
            com.intellij.lang.javascript.JavascriptLanguage.INSTANCE, true, true));
        addExplicitExtension(new com.intellij.psi.impl.source.TextWithCommentsParserDefinition(
            com.intellij.lang.css.CSSLanguage.INSTANCE, false, true));
    }
}
