// Stand-in of the host platform: reads and writes the text of a component (a text field, an editable combo box).
package com.intellij.openapi.ui;

import java.awt.Component;

public interface TextComponentAccessor<T extends Component> {
    String getText(T component);

    void setText(T component, String text);

    /** The whole text of a text field. */
    TextComponentAccessor<javax.swing.JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<javax.swing.JTextField>() {
        @Override
        public String getText(javax.swing.JTextField component) {
            return component.getText();
        }

        @Override
        public void setText(javax.swing.JTextField component, String text) {
            component.setText(text);
        }
    };
}
