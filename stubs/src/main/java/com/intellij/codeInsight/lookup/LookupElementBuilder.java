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

    private Object myObject;
    private boolean myTypeGrayed;

    /** An item for the object (a file, an element), shown and inserted as the lookup string. */
    public static LookupElementBuilder create(Object lookupObject, String lookupString) {
        final LookupElementBuilder builder = new LookupElementBuilder(lookupString);
        builder.myObject = lookupObject;
        return builder;
    }

    /** The object the item was made for; the lookup string for an item made from a string alone. */
    public Object getObject() {
        return myObject != null ? myObject : lookupString;
    }

    public LookupElementBuilder withTypeText(String typeText, boolean grayed) {
        myTypeGrayed = grayed;
        return withTypeText(typeText);
    }
}
