// Stand-in of the host platform: a coverage annotator that counts lines; files the run did not touch are
// asked of the language's annotator.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

public abstract class SimpleCoverageAnnotator extends BaseCoverageAnnotator {
    public SimpleCoverageAnnotator(Project project) {
        super(project);
    }

    protected FileCoverageInfo fillInfoForUncoveredFile(File file) {
        return null;
    }

    /** The lines of code of the file in the run's data and those of them that ran; null if none is known. */
    public FileCoverageInfo getFileCoverageInfo(File file, ProjectData data) {
        ClassData classData = data.getClassData(file.getPath().replace(File.separatorChar, '/'));
        if (classData == null || classData.getLines() == null) return fillInfoForUncoveredFile(file);
        FileCoverageInfo info = new FileCoverageInfo();
        for (LineData line : classData.getLines()) {
            if (line == null) continue;
            info.totalLineCount++;
            if (line.getHits() > 0) info.coveredLineCount++;
        }
        return info;
    }
}
