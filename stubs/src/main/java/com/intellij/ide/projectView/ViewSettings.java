// Stand-in of the host platform: the options of the project view.
package com.intellij.ide.projectView;

public interface ViewSettings {
    boolean isShowMembers();

    boolean isFlattenPackages();

    /** The options as the project view starts with them: no members, packages not flattened. */
    ViewSettings DEFAULT = new ViewSettings() {
        @Override
        public boolean isShowMembers() {
            return false;
        }

        @Override
        public boolean isFlattenPackages() {
            return false;
        }
    };
}
