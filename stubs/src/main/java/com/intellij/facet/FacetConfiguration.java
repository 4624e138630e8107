// Stand-in of the host platform: the settings of a facet.
package com.intellij.facet;

public interface FacetConfiguration {
}
