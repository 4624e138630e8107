// Stand-in of the host platform: a panel showing a hierarchy.
package com.intellij.ide.hierarchy;

public interface HierarchyBrowser {
}
