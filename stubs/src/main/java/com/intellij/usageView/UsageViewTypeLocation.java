// Stand-in of the host platform: asks a description provider for an element's type as the usage view shows it.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public class UsageViewTypeLocation implements ElementDescriptionLocation {
    public static final UsageViewTypeLocation INSTANCE = new UsageViewTypeLocation();
}
