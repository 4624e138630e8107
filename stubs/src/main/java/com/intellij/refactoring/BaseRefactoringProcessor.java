// Stand-in of the host platform: a refactoring's work: it finds the usages it touches, lets the refactoring check
// them (it may stop there), then changes the code in one command inside a write action.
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

    /** Checks the usages before the change, showing what stands against it; false stops the refactoring. */
    protected boolean preprocessUsages(UsageInfo[] usages) {
        return true;
    }

    @Override
    public void run() {
        final UsageInfo[] usages = findUsages();
        if (!preprocessUsages(usages)) return;
        CommandProcessor.getInstance().executeCommand(myProject,
            () -> ApplicationManager.getApplication().runWriteAction(() -> performRefactoring(usages)), getCommandName(), null);
    }
}
