// Stand-in of the host platform: holds the running application.
package com.intellij.openapi.application;

public class ApplicationManager {
    private static Application ourApplication;

    public static Application getApplication() {
        return ourApplication;
    }

    public static void setApplication(Application application) {
        ourApplication = application;
    }
}
