// Stand-in of the host platform: work run under a progress indicator; ProgressManager.run starts it.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    protected final Project myProject;
    protected final String myTitle;

    protected Task(Project project, String title) {
        myProject = project;
        myTitle = title;
    }

    public Project getProject() {
        return myProject;
    }

    public String getTitle() {
        return myTitle;
    }

    public abstract void run(ProgressIndicator indicator);

    /** Work that runs on a thread of its own while the program goes on. */
    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            super(project, title);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }
    }

    /** Work the user waits for in a modal progress dialog; ProgressManager.run runs it on the calling thread. */
    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }

        /** Called after the task was cancelled; nothing by default. */
        public void onCancel() {
        }
    }

    /** Starts the task: a background one on a thread of its own, any other on the calling thread. */
    public void queue() {
        ProgressManager.getInstance().run(this);
    }

    /** Called after run has ended without an exception; nothing by default. */
    public void onSuccess() {
    }
}
