// Stand-in of the host platform: sets up SDKs.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.ProjectRootManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SdkConfigurationUtil {
    /**
     * Gives a project without an SDK one of the given types: an SDK already set up (the first by the
     * comparator, if given), else a new one on the first valid suggested home, which is added to the SDKs.
     */
    public static void configureDirectoryProjectSdk(Project project, Comparator<Sdk> preferredSdkComparator, SdkType... sdkTypes) {
        ProjectRootManager rootManager = ProjectRootManager.getInstance(project);
        if (rootManager.getProjectSdk() != null) return;
        List<Sdk> existing = new ArrayList<>();
        for (SdkType type : sdkTypes) existing.addAll(ProjectJdkTable.getInstance().getSdksOfType(type));
        if (preferredSdkComparator != null) existing.sort(preferredSdkComparator);
        if (!existing.isEmpty()) {
            rootManager.setProjectSdk(existing.get(0));
            return;
        }
        for (SdkType type : sdkTypes) {
            for (String home : type.suggestHomePaths()) {
                if (!type.isValidSdkHome(home)) continue;
                Sdk sdk = new ProjectJdkImpl(type.suggestSdkName(null, home), type, home, type.getVersionString(home));
                ProjectJdkTable.getInstance().addJdk(sdk);
                rootManager.setProjectSdk(sdk);
                return;
            }
        }
    }
}
