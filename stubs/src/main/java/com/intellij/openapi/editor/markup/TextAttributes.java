// Stand-in of the host platform: how a piece of text looks (its colour and font style).
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

public class TextAttributes {
    private Color myForegroundColor;
    private int myFontType = Font.PLAIN;

    public Color getForegroundColor() {
        return myForegroundColor;
    }

    public void setForegroundColor(Color color) {
        myForegroundColor = color;
    }

    public int getFontType() {
        return myFontType;
    }

    public void setFontType(int fontType) {
        myFontType = fontType;
    }
}
