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
}
