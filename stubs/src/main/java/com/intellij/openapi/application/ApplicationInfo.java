// Stand-in of the host platform: the running product's version; its name is the product's name.
package com.intellij.openapi.application;

public class ApplicationInfo {
    private static final ApplicationInfo ourInstance = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return ourInstance;
    }

    public String getVersionName() {
        return ApplicationNamesInfo.getInstance().getProductName();
    }
}
