// Stand-in of the host platform: message boxes; without a display the message goes to the log.
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

public class Messages {
    private static final Logger LOG = Logger.getInstance(Messages.class);

    public static void showErrorDialog(String message, String title) {
        showErrorDialog(null, message, title);
    }

    public static void showErrorDialog(Project project, String message, String title) {
        if (GraphicsEnvironment.isHeadless()) {
            LOG.warn(title + ": " + message);
            return;
        }
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Shows the message with the options; the index of the chosen one. Without a display it is logged and the default is chosen. */
    public static int showDialog(Project project, String message, String title, String moreInfo, String[] options,
                                 int defaultOptionIndex, int focusedOptionIndex, javax.swing.Icon icon) {
        String text = moreInfo == null || moreInfo.isEmpty() ? message : message.isEmpty() ? moreInfo : message + "\n" + moreInfo;
        if (GraphicsEnvironment.isHeadless()) {
            LOG.info(title + ": " + text);
            return defaultOptionIndex;
        }
        return JOptionPane.showOptionDialog(null, text, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, icon,
                                            options, options[defaultOptionIndex]);
    }

    /** Shows the information; without a display it is logged. */
    public static void showInfoMessage(String message, String title) {
        if (GraphicsEnvironment.isHeadless()) {
            LOG.info(title + ": " + message);
            return;
        }
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Asks for a line of text starting with the initial value; null when cancelled, refused by the validator, or without a display. */
    public static String showInputDialog(Project project, String message, String title, javax.swing.Icon icon, String initialValue,
                                         InputValidator validator) {
        if (GraphicsEnvironment.isHeadless()) {
            LOG.info(title + ": " + message);
            return null;
        }
        final Object value = JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue);
        if (value == null) return null;
        final String text = value.toString();
        return validator == null || validator.checkInput(text) && validator.canClose(text) ? text : null;
    }

    public static final int YES = 0;
    public static final int NO = 1;

    public static javax.swing.Icon getWarningIcon() {
        return javax.swing.UIManager.getIcon("OptionPane.warningIcon");
    }

    /** Asks yes or no: YES or NO; without a display it is logged and the default, yes, is chosen. */
    public static int showYesNoDialog(Project project, String message, String title, javax.swing.Icon icon) {
        return showDialog(project, message, title, null, new String[]{"Yes", "No"}, YES, YES, icon);
    }

    /** Asks for a line of text: the answer, or null when cancelled; without a display it is logged and the initial text taken. */
    public static String showInputDialog(String message, String title, javax.swing.Icon icon, String initialValue, Object validator) {
        if (GraphicsEnvironment.isHeadless()) {
            LOG.info(title + ": " + message);
            return initialValue;
        }
        return (String) JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue);
    }
}
