// Stand-in of the host platform: holds back the reformatting of changed code until a change is over; the stand-in
// reformats nothing on its own, so the change just runs.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;

public class PostprocessReformattingAspect {
    private static final PostprocessReformattingAspect INSTANCE = new PostprocessReformattingAspect();

    public static PostprocessReformattingAspect getInstance(Project project) {
        return INSTANCE;
    }

    public void postponeFormattingInside(Runnable runnable) {
        runnable.run();
    }
}
