// Stand-in of the host platform: an options panel of one number field bound to an int field of an inspection.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.FlowLayout;
import java.lang.reflect.Field;
import java.text.NumberFormat;

/**
 * Shows a label and a four-column integer field. Its committed value is written straight into the
 * owner's named int field, which is looked up through the class and then its superclasses. A
 * missing field throws IllegalArgumentException.
 */
public class SingleIntegerFieldOptionsPanel extends JPanel {
    public SingleIntegerFieldOptionsPanel(String labelString, InspectionProfileEntry owner, String property) {
        super(new FlowLayout(FlowLayout.LEADING));
        final Field field = field(owner, property);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setParseIntegerOnly(true);
        final JFormattedTextField valueField = new JFormattedTextField(format);
        valueField.setColumns(4);
        try {
            valueField.setValue(field.getInt(owner));
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(property, e);
        }
        valueField.addPropertyChangeListener("value", e -> {
            try {
                field.setInt(owner, ((Number) valueField.getValue()).intValue());
            }
            catch (IllegalAccessException ex) {
                throw new IllegalArgumentException(property, ex);
            }
        });
        final JLabel label = new JLabel(labelString);
        label.setLabelFor(valueField);
        add(label);
        add(valueField);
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
