// Stand-in of the host platform: where an element's description is shown; providers answer by location.
package com.intellij.psi;

public abstract class ElementDescriptionLocation {
}
