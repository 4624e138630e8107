// Stand-in of the host platform: a label whose text may run over several lines.
package com.intellij.openapi.ui.ex;

import javax.swing.JLabel;

public class MultiLineLabel extends JLabel {
    public MultiLineLabel(String text) {
        setText(text);
    }

    @Override
    public void setText(String text) {
        super.setText(text == null || !text.contains("\n") ? text
                      : "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
    }
}
