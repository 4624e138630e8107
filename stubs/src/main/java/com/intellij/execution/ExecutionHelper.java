// Stand-in of the host platform: shows the errors of a run; here they go to the log.
package com.intellij.execution;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class ExecutionHelper {
    private static final Logger LOG = Logger.getInstance(ExecutionHelper.class.getName());

    public static void showErrors(Project project, List<? extends Exception> errors, String title, VirtualFile file) {
        for (Exception error : errors) {
            LOG.warn(title + (file != null ? " (" + file.getPath() + ")" : "") + ": " + error.getMessage());
        }
    }

    /** The project's runs the filter accepts. */
    public static java.util.Collection<com.intellij.execution.ui.RunContentDescriptor> findRunningConsole(
            Project project, com.intellij.util.NotNullFunction<com.intellij.execution.ui.RunContentDescriptor, Boolean> descriptorMatcher) {
        java.util.List<com.intellij.execution.ui.RunContentDescriptor> result = new java.util.ArrayList<>();
        for (com.intellij.execution.ui.RunContentDescriptor descriptor : com.intellij.execution.ui.RunContentManager.getInstance(project).getAllDescriptors()) {
            if (descriptorMatcher.fun(descriptor)) result.add(descriptor);
        }
        return result;
    }

    /**
     * Hands on the run to use: null when there is none, the only one, else the one chosen from a list (without a
     * display, the most recent).
     */
    public static void selectContentDescriptor(com.intellij.openapi.actionSystem.DataContext dataContext, Project project,
                                               java.util.Collection<com.intellij.execution.ui.RunContentDescriptor> consoles, String selectDialogTitle,
                                               com.intellij.util.Consumer<com.intellij.execution.ui.RunContentDescriptor> descriptorConsumer) {
        java.util.List<com.intellij.execution.ui.RunContentDescriptor> list = new java.util.ArrayList<>(consoles);
        if (list.size() <= 1) {
            descriptorConsumer.consume(list.isEmpty() ? null : list.get(0));
            return;
        }
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            descriptorConsumer.consume(list.get(list.size() - 1));
            return;
        }
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) names[i] = list.get(i).getDisplayName();
        Object chosen = javax.swing.JOptionPane.showInputDialog(null, selectDialogTitle, selectDialogTitle,
                javax.swing.JOptionPane.QUESTION_MESSAGE, null, names, names[names.length - 1]);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(chosen)) descriptorConsumer.consume(list.get(i));
        }
    }

    /** The errors and warnings of a run go to the log. */
    public static void showExceptions(Project project, List<? extends Exception> errors, List<? extends Exception> warnings, String title,
                                      VirtualFile file) {
        showErrors(project, errors, title, file);
        for (Exception warning : warnings) {
            LOG.info(title + ": " + warning.getMessage());
        }
    }

    /** What a process printed goes to the log. */
    public static void showOutput(Project project, com.intellij.execution.process.ProcessOutput output, String title, VirtualFile file,
                                  boolean activateWindow) {
        LOG.warn(title + (file != null ? " (" + file.getPath() + ")" : "") + ":\n" + output.getStdout() + output.getStderr());
    }
}
