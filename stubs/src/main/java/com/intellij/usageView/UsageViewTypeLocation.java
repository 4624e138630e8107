// Stand-in of the host platform: the place in the usage view that shows the kind of element ("method", "class").
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public class UsageViewTypeLocation extends ElementDescriptionLocation {
    public static final UsageViewTypeLocation INSTANCE = new UsageViewTypeLocation();

    private UsageViewTypeLocation() {
    }
}
