// Stand-in of the host platform: hears of facets added, removed or changed.
package com.intellij.facet;

public interface FacetManagerListener {
    default void facetAdded(Facet facet) {
    }

    default void facetRemoved(Facet facet) {
    }

    default void facetConfigurationChanged(Facet facet) {
    }
}
