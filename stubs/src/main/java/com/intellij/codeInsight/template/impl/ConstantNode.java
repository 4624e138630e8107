// Stand-in of the host platform: an expression of a template variable that always gives the same text.
package com.intellij.codeInsight.template.impl;

public class ConstantNode {
    private final String myValue;

    public ConstantNode(String value) {
        myValue = value;
    }

    public String getValue() {
        return myValue;
    }
}
