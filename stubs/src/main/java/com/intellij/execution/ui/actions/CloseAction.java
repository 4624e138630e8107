// Stand-in of the host platform: closes a run's tab, stopping its process first.
package com.intellij.execution.ui.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public class CloseAction extends AnAction {
    private final Executor myExecutor;
    private final RunContentDescriptor myDescriptor;
    private final Project myProject;

    public CloseAction(Executor executor, RunContentDescriptor contentDescriptor, Project project) {
        super("Close", "Close the tab", null);
        myExecutor = executor;
        myDescriptor = contentDescriptor;
        myProject = project;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        if (myDescriptor.getProcessHandler() != null && !myDescriptor.getProcessHandler().isProcessTerminated()) {
            myDescriptor.getProcessHandler().destroyProcess();
        }
        RunContentManager.getInstance(myProject).removeRunContent(myExecutor, myDescriptor);
    }
}
