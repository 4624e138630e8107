// Stand-in of the host platform: the text and icon a tree node shows.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import javax.swing.Icon;

public class PresentationData implements ItemPresentation {
    private String myPresentableText;
    private Icon myIcon;

    public String getPresentableText() {
        return myPresentableText;
    }

    public void setPresentableText(String presentableText) {
        myPresentableText = presentableText;
    }

    public Icon getIcon(boolean open) {
        return myIcon;
    }

    public void setIcon(Icon icon) {
        myIcon = icon;
    }

    private String myLocationString;

    /** The grey text shown after the node's name. */
    public String getLocationString() {
        return myLocationString;
    }

    public void setLocationString(String locationString) {
        myLocationString = locationString;
    }

    public PresentationData() {
    }

    /**
     * This stub drops the attributes key, which the platform's PresentationData keeps for styling
     * the node's text.
     */
    public PresentationData(String presentableText, String locationString, Icon icon, TextAttributesKey attributesKey) {
        myPresentableText = presentableText;
        myLocationString = locationString;
        myIcon = icon;
    }
}
