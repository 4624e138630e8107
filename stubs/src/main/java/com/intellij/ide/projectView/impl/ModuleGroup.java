// Stand-in of the host platform: a named group of modules in the project view.
package com.intellij.ide.projectView.impl;

import java.util.Arrays;

public class ModuleGroup {
    private final String[] myGroupPath;

    public ModuleGroup(String[] groupPath) {
        myGroupPath = groupPath;
    }

    public String[] getGroupPath() {
        return myGroupPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleGroup && Arrays.equals(((ModuleGroup) o).myGroupPath, myGroupPath);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(myGroupPath);
    }
}
