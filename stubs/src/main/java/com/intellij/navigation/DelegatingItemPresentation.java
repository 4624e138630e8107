// Stand-in of the host platform: a presentation that answers from another one, except for the text
// and icon set on it.
package com.intellij.navigation;

import javax.swing.Icon;

public class DelegatingItemPresentation implements ItemPresentation {
    private final ItemPresentation myBase;
    private String myPresentableText;
    private Icon myIcon;

    public DelegatingItemPresentation(ItemPresentation base) {
        myBase = base;
    }

    public DelegatingItemPresentation withPresentableText(String presentableText) {
        myPresentableText = presentableText;
        return this;
    }

    public DelegatingItemPresentation withIcon(Icon icon) {
        myIcon = icon;
        return this;
    }

    @Override
    public String getPresentableText() {
        return myPresentableText != null ? myPresentableText : myBase.getPresentableText();
    }

    @Override
    public String getLocationString() {
        return myBase.getLocationString();
    }

    @Override
    public Icon getIcon(boolean unused) {
        return myIcon != null ? myIcon : myBase.getIcon(unused);
    }
}
