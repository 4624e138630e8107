// Stand-in of the host platform: what every inspection tool has: names, default state, options and their settings.
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.psi.PsiElement;
import org.jdom.Element;

import javax.swing.JComponent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class InspectionProfileEntry {
    /** The name shown in the settings; a tool that names itself nowhere else is shown by its short name. */
    public String getDisplayName() {
        return getShortName();
    }

    public String getGroupDisplayName() {
        return "";
    }

    /** The id of the tool: its class name without "Inspection" unless the tool names itself. */
    public String getShortName() {
        final String name = getClass().getSimpleName();
        return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
    }

    public boolean isEnabledByDefault() {
        return false;
    }

    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.WARNING;
    }

    /** Whether a problem of the tool at the element is suppressed there; the host drops such problems. */
    public boolean isSuppressedFor(PsiElement element) {
        return false;
    }

    /** The actions the host offers beside a problem of the tool at the element, to suppress the tool there. */
    public IntentionAction[] getSuppressActions(PsiElement element) {
        return new IntentionAction[0];
    }

    /** Null when the tool has no options. */
    public JComponent createOptionsPanel() {
        return null;
    }

    /** Reads the tool's public non-final fields from option children: {@code <option name="field" value="..."/>}. */
    public void readSettings(Element node) throws InvalidDataException {
        for (Object child : node.getChildren("option")) {
            final Element option = (Element) child;
            final Field field = settingsField(option.getAttributeValue("name"));
            final String value = option.getAttributeValue("value");
            if (field == null || value == null) continue;
            try {
                final Class<?> type = field.getType();
                if (type == String.class) field.set(this, value);
                else if (type == int.class) field.setInt(this, Integer.parseInt(value));
                else if (type == boolean.class) field.setBoolean(this, Boolean.parseBoolean(value));
            }
            catch (IllegalAccessException | NumberFormatException e) {
                throw new InvalidDataException(e.getMessage());
            }
        }
    }

    private Field settingsField(String name) {
        if (name == null) return null;
        try {
            final Field field = getClass().getField(name);
            return isSetting(field) ? field : null;
        }
        catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static boolean isSetting(Field field) {
        final int modifiers = field.getModifiers();
        final Class<?> type = field.getType();
        return !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
               && (type == String.class || type == int.class || type == boolean.class);
    }
}
