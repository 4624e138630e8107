// Stand-in of the host platform: a coverage annotator that counts lines; files the run did not touch are
// asked of the language's annotator.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;

import java.io.File;

public abstract class SimpleCoverageAnnotator extends BaseCoverageAnnotator {
    public SimpleCoverageAnnotator(Project project) {
        super(project);
    }

    protected FileCoverageInfo fillInfoForUncoveredFile(File file) {
        return null;
    }
}
