// Stand-in of the host platform: a refactoring's work: it finds the usages it touches, then changes the code in
// one command inside a write action.
package com.intellij.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.usageView.UsageInfo;

public abstract class BaseRefactoringProcessor implements Runnable {
    protected final Project myProject;

    protected BaseRefactoringProcessor(Project project) {
        myProject = project;
    }

    protected abstract UsageInfo[] findUsages();

    protected abstract void performRefactoring(UsageInfo[] usages);

    protected abstract String getCommandName();

    @Override
    public void run() {
        final UsageInfo[] usages = findUsages();
        CommandProcessor.getInstance().executeCommand(myProject,
            () -> ApplicationManager.getApplication().runWriteAction(() -> performRefactoring(usages)), getCommandName(), null);
    }
}
