// Stand-in of the host platform: an intention whose text may be set while it checks where it is offered.
package com.intellij.codeInsight.intention.impl;

import com.intellij.codeInsight.intention.IntentionAction;

public abstract class BaseIntentionAction implements IntentionAction {
    private String myText = "";

    @Override
    public String getText() {
        return myText;
    }

    protected void setText(String text) {
        myText = text;
    }

    @Override
    public boolean startInWriteAction() {
        return true;
    }
}
