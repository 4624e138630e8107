// Stand-in of the host platform: the options of the project view.
package com.intellij.ide.projectView;

public interface ViewSettings {
    boolean isShowMembers();

    boolean isFlattenPackages();
}
