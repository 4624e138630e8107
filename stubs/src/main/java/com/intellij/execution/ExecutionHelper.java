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
}
