// Stand-in of the host platform: the key facets of one type are found by.
package com.intellij.facet;

public final class FacetTypeId<F extends Facet> {
    private final String myDebugName;

    public FacetTypeId(String debugName) {
        myDebugName = debugName;
    }

    @Override
    public String toString() {
        return myDebugName;
    }
}
