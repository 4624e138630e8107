// Stand-in of the host platform: what the running program is: its version and build.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.util.BuildNumber;

import java.util.Calendar;

public interface ApplicationInfoEx {
    String getVersionName();

    BuildNumber getBuild();

    boolean isEAP();

    Calendar getMajorReleaseBuildDate();

    static ApplicationInfoEx getInstanceEx() {
        return com.intellij.openapi.application.impl.ApplicationInfoImpl.getShadowInstance();
    }

    default String getFullApplicationName() {
        return getVersionName() + " " + getBuild().asString();
    }
}
