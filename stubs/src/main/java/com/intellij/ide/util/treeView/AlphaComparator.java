// Stand-in of the host platform: orders tree nodes by what they show, case ignored, then by weight.
package com.intellij.ide.util.treeView;

import java.util.Comparator;

public class AlphaComparator implements Comparator<NodeDescriptor> {
    public static final AlphaComparator INSTANCE = new AlphaComparator();

    @Override
    public int compare(NodeDescriptor d1, NodeDescriptor d2) {
        final int byWeight = d1.getWeight() - d2.getWeight();
        if (byWeight != 0) return byWeight;
        return String.valueOf(d1).compareToIgnoreCase(String.valueOf(d2));
    }
}
