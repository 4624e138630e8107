// Stand-in of the host platform: tells whether indexes are being built. The stand-in's stub indexes are built
// on demand, when they are first asked, so a project is never in dumb mode.
package com.intellij.openapi.project;

public class DumbService {
    private final Project myProject;

    private DumbService(Project project) {
        myProject = project;
    }

    public static DumbService getInstance(Project project) {
        return new DumbService(project);
    }

    public static boolean isDumb(Project project) {
        return getInstance(project).isDumb();
    }

    public boolean isDumb() {
        return false;
    }

    /** Runs the work, letting the index updates it causes start in the given way; indexes here are built on demand. */
    public static void allowStartingDumbModeInside(DumbModePermission permission, Runnable runnable) {
        runnable.run();
    }
}
