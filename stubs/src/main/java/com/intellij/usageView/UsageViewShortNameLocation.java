// Stand-in of the host platform: the place in the usage view that shows the element's own name.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public class UsageViewShortNameLocation extends ElementDescriptionLocation {
    public static final UsageViewShortNameLocation INSTANCE = new UsageViewShortNameLocation();

    private UsageViewShortNameLocation() {
    }
}
