// Stand-in of the host platform: the place in the usage view that shows the element's full name.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public class UsageViewLongNameLocation extends ElementDescriptionLocation {
    public static final UsageViewLongNameLocation INSTANCE = new UsageViewLongNameLocation();

    private UsageViewLongNameLocation() {
    }
}
