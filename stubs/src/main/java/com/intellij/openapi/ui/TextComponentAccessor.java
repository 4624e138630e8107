// Stand-in of the host platform: reads and writes the text of a component (a text field, an editable combo box).
package com.intellij.openapi.ui;

import java.awt.Component;

public interface TextComponentAccessor<T extends Component> {
    String getText(T component);

    void setText(T component, String text);
}
