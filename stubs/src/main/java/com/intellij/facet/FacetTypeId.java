// Stand-in of the host platform: identifies a kind of facet.
package com.intellij.facet;

public class FacetTypeId<F extends Facet> {
    private final String myDebugName;

    public FacetTypeId(String debugName) {
        myDebugName = debugName;
    }

    @Override
    public String toString() {
        return myDebugName;
    }
}
