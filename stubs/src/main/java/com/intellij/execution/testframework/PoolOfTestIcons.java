// Stand-in of the host platform: the icons of test results.
package com.intellij.execution.testframework;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PoolOfTestIcons {
    Icon IGNORED_ICON = IconLoader.getIcon("/runConfigurations/ignoredTest.png");
}
