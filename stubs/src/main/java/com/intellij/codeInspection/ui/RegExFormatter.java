// Stand-in of the host platform: formats a regular expression field: its text is a pattern's source.
package com.intellij.codeInspection.ui;

import javax.swing.text.DefaultFormatter;
import java.text.ParseException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegExFormatter extends DefaultFormatter {
    public RegExFormatter() {
        setOverwriteMode(false);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        try {
            return Pattern.compile(text);
        }
        catch (PatternSyntaxException e) {
            throw new ParseException(e.getMessage(), e.getIndex() < 0 ? 0 : e.getIndex());
        }
    }

    @Override
    public String valueToString(Object value) {
        return value == null ? null : ((Pattern) value).pattern();
    }
}
