// Stand-in of the host platform: the place an element's description is asked for (usage view, find dialog...).
package com.intellij.psi;

public interface ElementDescriptionLocation {
}
