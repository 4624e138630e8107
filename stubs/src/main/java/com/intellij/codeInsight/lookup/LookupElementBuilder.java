// Stand-in of the host platform: a completion item made from its lookup string.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement {
    private final String lookupString;

    private LookupElementBuilder(String lookupString) {
        this.lookupString = lookupString;
    }

    public static LookupElementBuilder create(String lookupString) {
        return new LookupElementBuilder(lookupString);
    }

    @Override
    public String getLookupString() {
        return lookupString;
    }

    private Icon myIcon;
    private String myTypeText;
    private InsertHandler<LookupElement> myInsertHandler;

    public LookupElementBuilder withIcon(Icon icon) {
        myIcon = icon;
        return this;
    }

    public LookupElementBuilder withTypeText(String typeText) {
        myTypeText = typeText;
        return this;
    }

    public LookupElementBuilder withInsertHandler(InsertHandler<LookupElement> insertHandler) {
        myInsertHandler = insertHandler;
        return this;
    }

    public Icon getIcon() {
        return myIcon;
    }

    public String getTypeText() {
        return myTypeText;
    }

    @Override
    public void handleInsert(InsertionContext context) {
        if (myInsertHandler != null) {
            myInsertHandler.handleInsert(context, this);
        }
    }
}
