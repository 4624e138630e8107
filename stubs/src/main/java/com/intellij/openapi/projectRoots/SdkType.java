// Stand-in of the host platform: a kind of SDK: where its homes may be and which folders are homes.
package com.intellij.openapi.projectRoots;

import java.util.ArrayList;
import java.util.Collection;

public abstract class SdkType implements SdkTypeId {
    private final String myName;

    protected SdkType(String name) {
        myName = name;
    }

    @Override
    public String getName() {
        return myName;
    }

    public abstract String suggestHomePath();

    public abstract boolean isValidSdkHome(String path);

    public abstract String suggestSdkName(String currentSdkName, String sdkHome);

    public abstract String getPresentableName();

    public String getVersionString(String sdkHome) {
        return null;
    }

    public Collection<String> suggestHomePaths() {
        Collection<String> paths = new ArrayList<>();
        String path = suggestHomePath();
        if (path != null) paths.add(path);
        return paths;
    }

    public static final com.intellij.openapi.extensions.ExtensionPointName<SdkType> EP_NAME =
            com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.sdkType");

    /** The registered instance of an SDK type class. */
    public static <T extends SdkType> T findInstance(Class<T> sdkTypeClass) {
        for (SdkType type : EP_NAME.getExtensionList()) {
            if (type.getClass() == sdkTypeClass) return sdkTypeClass.cast(type);
        }
        throw new AssertionError("SDK type " + sdkTypeClass.getName() + " is not registered");
    }

    /** Sets up a new SDK of this kind (its roots, its additional data); nothing by default. */
    public void setupSdkPaths(Sdk sdk) {
    }

    /** What edits the additional data of SDKs of this type on their settings page; none by default. */
    public AdditionalDataConfigurable createAdditionalDataConfigurable(SdkModel sdkModel, SdkModificator sdkModificator) {
        return null;
    }

    /** The icon of SDKs of this kind; none unless the kind has one. */
    public javax.swing.Icon getIcon() {
        return null;
    }
}
