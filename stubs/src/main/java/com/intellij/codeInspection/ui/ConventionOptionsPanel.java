// Stand-in of the host platform: the options of a naming inspection: length bounds and pattern, bound by field name.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.regex.Pattern;

/**
 * Builds a three-row form of pattern, min length and max length, with any extra options below, and
 * binds each field to the owner's named field by reflection, searching the owner's class and then
 * its superclasses. A committed pattern writes both the compiled Pattern and its source string. A
 * committed length is written as an int. A missing field throws IllegalArgumentException while the
 * panel is being built.
 */
public class ConventionOptionsPanel extends JPanel {
    public ConventionOptionsPanel(InspectionProfileEntry owner, String minLengthProperty, String maxLengthProperty,
                                  String regexProperty, String regexPatternProperty, JComponent... extraOptions) {
        super(new GridBagLayout());
        final Field minLength = field(owner, minLengthProperty);
        final Field maxLength = field(owner, maxLengthProperty);
        final Field regex = field(owner, regexProperty);
        final Field regexPattern = field(owner, regexPatternProperty);

        final JFormattedTextField regexField = new JFormattedTextField(new RegExFormatter());
        regexField.setValue(get(regexPattern, owner));
        regexField.setColumns(25);
        regexField.setInputVerifier(new RegExInputVerifier());
        regexField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        regexField.addPropertyChangeListener("value", e -> {
            final Pattern pattern = (Pattern) regexField.getValue();
            set(regexPattern, owner, pattern);
            set(regex, owner, pattern.pattern());
        });
        final JFormattedTextField minField = intField(owner, minLength);
        final JFormattedTextField maxField = intField(owner, maxLength);

        final GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        addRow(gc, 0, "Pattern:", regexField);
        addRow(gc, 1, "Min length:", minField);
        addRow(gc, 2, "Max length:", maxField);
        gc.gridx = 0;
        gc.gridwidth = 2;
        int row = 3;
        for (JComponent option : extraOptions) {
            gc.gridy = row++;
            add(option, gc);
        }
    }

    private void addRow(GridBagConstraints gc, int row, String text, JComponent field) {
        final JLabel label = new JLabel(text);
        label.setLabelFor(field);
        gc.gridy = row;
        gc.gridx = 0;
        gc.weightx = 0;
        add(label, gc);
        gc.gridx = 1;
        gc.weightx = 1;
        add(field, gc);
    }

    private static JFormattedTextField intField(InspectionProfileEntry owner, Field property) {
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setParseIntegerOnly(true);
        final JFormattedTextField field = new JFormattedTextField(format);
        field.setColumns(4);
        field.setValue(get(property, owner));
        field.addPropertyChangeListener("value", e -> set(property, owner, ((Number) field.getValue()).intValue()));
        return field;
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(field.getName(), e);
        }
    }

    private static void set(Field field, Object owner, Object value) {
        try {
            field.set(owner, value);
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(field.getName(), e);
        }
    }

    private static Field field(Object owner, String property) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Field field = c.getDeclaredField(property);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("No field " + property + " in " + owner.getClass().getName());
    }
}
