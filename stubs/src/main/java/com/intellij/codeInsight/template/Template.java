// Stand-in of the host platform: a live template built of text segments and variables; each variable stands for
// the text its expression gives unless the user types another.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.ConstantNode;

public class Template {
    private final StringBuilder myText = new StringBuilder();

    public void addTextSegment(String text) {
        myText.append(text);
    }

    public void addVariable(ConstantNode expression, boolean isAlwaysStopAt) {
        myText.append(expression.getValue());
    }

    /** The stand-in never re-indents the text it puts in. */
    public void setToIndent(boolean toIndent) {
    }

    /** The text the template puts in, each variable standing as its expression's value. */
    public String getTemplateText() {
        return myText.toString();
    }
}
