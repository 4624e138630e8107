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
     * comparator, if given), else a new one on the first valid suggested home, set up by its type and added
     * to the SDKs.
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
                type.setupSdkPaths(sdk);
                ProjectJdkTable.getInstance().addJdk(sdk);
                rootManager.setProjectSdk(sdk);
                return;
            }
        }
    }

    /** The suggested homes that no SDK of the list has yet, in their order. */
    public static java.util.Collection<String> filterExistingPaths(SdkType sdkType, java.util.Collection<String> sdkHomes, Sdk[] sdks) {
        List<String> result = new ArrayList<>();
        for (String home : sdkHomes) {
            boolean exists = false;
            for (Sdk sdk : sdks) {
                if (sdk.getHomePath() != null && com.intellij.openapi.util.io.FileUtil.filesEqual(new java.io.File(sdk.getHomePath()), new java.io.File(home))) exists = true;
            }
            if (!exists) result.add(home);
        }
        return result;
    }

    /**
     * A new SDK on the home: named by its type, made unique among the SDKs; null if the home is not a valid
     * one of the type.
     */
    public static Sdk setupSdk(Sdk[] allSdks, com.intellij.openapi.vfs.VirtualFile homeDir, SdkType sdkType, boolean silent,
                               com.intellij.openapi.projectRoots.SdkAdditionalData additionalData, String customSdkSuggestedName) {
        if (homeDir == null || !sdkType.isValidSdkHome(homeDir.getPath())) return null;
        String home = homeDir.getPath();
        String name = customSdkSuggestedName != null ? customSdkSuggestedName : sdkType.suggestSdkName(null, home);
        String unique = name;
        for (int i = 1; ; i++) {
            boolean taken = false;
            for (Sdk sdk : allSdks) taken |= sdk.getName().equals(unique);
            if (!taken) break;
            unique = name + " (" + i + ")";
        }
        ProjectJdkImpl sdk = new ProjectJdkImpl(unique, sdkType, home, sdkType.getVersionString(home));
        sdk.setSdkAdditionalData(additionalData);
        sdkType.setupSdkPaths(sdk);
        return sdk;
    }

    /** Asks for the home of a new SDK of the first type in a file chooser, and hands the new SDK (or null) on. */
    public static void createSdk(Project project, Sdk[] existingSdks, com.intellij.util.NullableConsumer<Sdk> onSdkCreatedCallBack, SdkType... sdkTypes) {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        chooser.setDialogTitle("Select Home of " + sdkTypes[0].getPresentableName());
        Sdk sdk = null;
        if (chooser.showOpenDialog(null) == javax.swing.JFileChooser.APPROVE_OPTION) {
            com.intellij.openapi.vfs.VirtualFile home = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
            for (SdkType type : sdkTypes) {
                sdk = setupSdk(existingSdks, home, type, false, null, null);
                if (sdk != null) break;
            }
        }
        onSdkCreatedCallBack.consume(sdk);
    }

    /** The SDK joins the application's SDK table. */
    public static void addSdk(Sdk sdk) {
        ProjectJdkTable.getInstance().addJdk(sdk);
    }

    /** The SDK becomes the project's, and the project's modules follow it. */
    public static void setDirectoryProjectSdk(Project project, Sdk sdk) {
        ProjectRootManager.getInstance(project).setProjectSdk(sdk);
        for (com.intellij.openapi.module.Module module : com.intellij.openapi.module.ModuleManager.getInstance(project).getModules()) {
            com.intellij.openapi.roots.ModuleRootModificationUtil.setSdkInherited(module);
        }
    }

    /** The SDK leaves the application's SDK table. */
    public static void removeSdk(Sdk sdk) {
        ProjectJdkTable.getInstance().removeJdk(sdk);
    }
}
