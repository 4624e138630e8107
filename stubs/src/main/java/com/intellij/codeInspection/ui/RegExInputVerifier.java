// Stand-in of the host platform: lets focus leave a formatted field only while its text is a valid regular expression.
package com.intellij.codeInspection.ui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import java.text.ParseException;

public class RegExInputVerifier extends InputVerifier {
    @Override
    public boolean verify(JComponent input) {
        if (!(input instanceof JFormattedTextField)) return true;
        final JFormattedTextField field = (JFormattedTextField) input;
        final JFormattedTextField.AbstractFormatter formatter = field.getFormatter();
        if (formatter == null) return true;
        try {
            formatter.stringToValue(field.getText());
            return true;
        }
        catch (ParseException e) {
            return false;
        }
    }
}
