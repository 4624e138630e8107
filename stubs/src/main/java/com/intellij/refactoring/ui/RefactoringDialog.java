// Stand-in of the host platform: the dialog of a refactoring; OK runs doAction, which hands the work to a processor.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.BaseRefactoringProcessor;

public abstract class RefactoringDialog extends DialogWrapper {
    protected RefactoringDialog(Project project, boolean canBeParent) {
        super(project, canBeParent);
    }

    protected abstract void doAction();

    protected String getHelpId() {
        return null;
    }

    @Override
    protected void doOKAction() {
        doAction();
    }

    /** Runs the processor and closes the dialog. */
    protected void invokeRefactoring(BaseRefactoringProcessor processor) {
        processor.run();
        close(OK_EXIT_CODE);
    }
}
