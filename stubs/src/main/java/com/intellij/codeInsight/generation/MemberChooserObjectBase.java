// Stand-in of the host platform: a member chooser node shown by its text and icon.
package com.intellij.codeInsight.generation;

import javax.swing.Icon;

public class MemberChooserObjectBase implements MemberChooserObject {
    private final String myText;
    private final Icon myIcon;

    public MemberChooserObjectBase(String text) {
        this(text, null);
    }

    public MemberChooserObjectBase(String text, Icon icon) {
        myText = text;
        myIcon = icon;
    }

    @Override
    public String getText() {
        return myText;
    }

    public Icon getIcon() {
        return myIcon;
    }

    @Override
    public String toString() {
        return myText;
    }
}
