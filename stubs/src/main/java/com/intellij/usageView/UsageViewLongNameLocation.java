// Stand-in of the host platform: asks a description provider for an element's LongName as the usage view shows it.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public class UsageViewLongNameLocation implements ElementDescriptionLocation {
    public static final UsageViewLongNameLocation INSTANCE = new UsageViewLongNameLocation();
}
