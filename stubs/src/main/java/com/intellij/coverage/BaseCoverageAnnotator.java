// Stand-in of the host platform: computes and keeps coverage figures of files and folders for a project.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;

public abstract class BaseCoverageAnnotator {
    private final Project myProject;

    public BaseCoverageAnnotator(Project project) {
        myProject = project;
    }

    public Project getProject() {
        return myProject;
    }

    public static class FileCoverageInfo {
        public int coveredLineCount;
        public int totalLineCount;
    }
}
