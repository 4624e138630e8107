// Stand-in of the host platform: an element that has a name and a presentation in lists.
package com.intellij.navigation;

public interface NavigationItem {
    String getName();

    ItemPresentation getPresentation();
}
