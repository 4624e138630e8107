// Stand-in of the host platform: a check box bound to a boolean field of an inspection, by the field's name.
package com.intellij.util.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

import javax.swing.JCheckBox;
import java.lang.reflect.Field;

public class CheckBox extends JCheckBox {
    public CheckBox(String label, InspectionProfileEntry owner, String property) {
        super(label, getValue(owner, property));
        addItemListener(e -> setValue(owner, property, isSelected()));
    }

    private static boolean getValue(InspectionProfileEntry owner, String property) {
        try {
            return field(owner, property).getBoolean(owner);
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(property, e);
        }
    }

    private static void setValue(InspectionProfileEntry owner, String property, boolean selected) {
        try {
            field(owner, property).setBoolean(owner, selected);
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(property, e);
        }
    }

    static Field field(Object owner, String property) {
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
