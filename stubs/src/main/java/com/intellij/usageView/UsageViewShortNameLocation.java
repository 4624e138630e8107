// Stand-in of the host platform: asks a description provider for an element's ShortName as the usage view shows it.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public class UsageViewShortNameLocation implements ElementDescriptionLocation {
    public static final UsageViewShortNameLocation INSTANCE = new UsageViewShortNameLocation();
}
