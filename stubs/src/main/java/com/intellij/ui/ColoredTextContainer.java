// Stand-in of the host platform: something that shows text fragments of different styles and an icon.
package com.intellij.ui;

import javax.swing.Icon;

public interface ColoredTextContainer {
    void append(String fragment, SimpleTextAttributes attributes);

    void setIcon(Icon icon);
}
