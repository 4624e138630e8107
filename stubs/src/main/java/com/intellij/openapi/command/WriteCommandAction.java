// Stand-in of the host platform: a change of files run as one named command inside a write action.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class WriteCommandAction<T> {
    private final Project myProject;
    private final String myCommandName;

    protected WriteCommandAction(Project project, PsiFile... files) {
        this(project, "", files);
    }

    protected WriteCommandAction(Project project, String commandName, PsiFile... files) {
        myProject = project;
        myCommandName = commandName;
    }

    protected abstract void run(Result<T> result) throws Throwable;

    public Project getProject() {
        return myProject;
    }

    /** Runs the change as a command in a write action; what it throws comes back wrapped unless unchecked. */
    public Result<T> execute() {
        final Result<T> result = new Result<>();
        final Throwable[] thrown = new Throwable[1];
        CommandProcessor.getInstance().executeCommand(myProject, () -> ApplicationManager.getApplication().runWriteAction(() -> {
            try {
                run(result);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }), myCommandName, null);
        if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
        if (thrown[0] instanceof Error) throw (Error) thrown[0];
        if (thrown[0] != null) throw new RuntimeException(thrown[0]);
        return result;
    }

    /** A write command with no value. */
    public abstract static class Simple<T> extends WriteCommandAction<T> {
        protected Simple(Project project, PsiFile... files) {
            super(project, files);
        }

        protected Simple(Project project, String commandName, PsiFile... files) {
            super(project, commandName, files);
        }

        @Override
        protected void run(Result<T> result) throws Throwable {
            run();
        }

        protected abstract void run() throws Throwable;
    }
}
