// Stand-in of the host platform: a live template: its abbreviation, its text with $VARIABLES$ and its group.
package com.intellij.codeInsight.template.impl;

public class TemplateImpl {
    private final String myKey;
    private String myString;
    private final String myGroupName;

    public TemplateImpl(String key, String string, String group) {
        myKey = key;
        myString = string;
        myGroupName = group;
    }

    public String getString() {
        return myString;
    }

    public void setString(String string) {
        myString = string;
    }

    public TemplateImpl copy() {
        return new TemplateImpl(myKey, myString, myGroupName);
    }
}
