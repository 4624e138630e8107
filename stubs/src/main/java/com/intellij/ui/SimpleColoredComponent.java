// Stand-in of the host platform: a label made of differently coloured text fragments and an icon.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is painted, because the fragments and icon are only stored, whereas the platform's
 * component draws them.
 */
public class SimpleColoredComponent extends JComponent {
    private final List<String> myFragments = new ArrayList<>();
    private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
    private Icon myIcon;

    public void append(String fragment, SimpleTextAttributes attributes) {
        myFragments.add(fragment);
        myAttributes.add(attributes);
    }

    public void setIcon(Icon icon) {
        myIcon = icon;
    }

    public Icon getIcon() {
        return myIcon;
    }

    public int getFragmentCount() {
        return myFragments.size();
    }

    public String getFragment(int index) {
        return myFragments.get(index);
    }

    public SimpleTextAttributes getAttributes(int index) {
        return myAttributes.get(index);
    }

    @Override
    public String toString() {
        return String.join("", myFragments);
    }

    public void append(String fragment) {
        append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    /** Drops the fragments and the icon. */
    public void clear() {
        myFragments.clear();
        myAttributes.clear();
        myIcon = null;
    }
}
