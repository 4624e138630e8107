// Stand-in of the host platform: the SDKs set up in the program (each start of the application has its own).
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One table per application: when ApplicationManager returns another application, getInstance
 * replaces the table with an empty one, dropping its SDKs.
 */
public class ProjectJdkTable {
    private static Application ourApplication;
    private static ProjectJdkTable ourInstance;
    private final List<Sdk> mySdks = new ArrayList<>();

    public static synchronized ProjectJdkTable getInstance() {
        Application application = ApplicationManager.getApplication();
        if (ourInstance == null || ourApplication != application) {
            ourApplication = application;
            ourInstance = new ProjectJdkTable();
        }
        return ourInstance;
    }

    public synchronized Sdk[] getAllJdks() {
        return mySdks.toArray(new Sdk[0]);
    }

    public synchronized Sdk findJdk(String name) {
        for (Sdk sdk : mySdks) {
            if (sdk.getName().equals(name)) return sdk;
        }
        return null;
    }

    public synchronized List<Sdk> getSdksOfType(SdkTypeId type) {
        List<Sdk> result = new ArrayList<>();
        for (Sdk sdk : mySdks) {
            if (sdk.getSdkType() == type || sdk.getSdkType().getName().equals(type.getName())) result.add(sdk);
        }
        return result;
    }

    public synchronized void addJdk(Sdk sdk) {
        mySdks.add(sdk);
    }

    public synchronized void removeJdk(Sdk sdk) {
        mySdks.remove(sdk);
    }
}
