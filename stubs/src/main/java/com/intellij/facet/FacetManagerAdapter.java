// Stand-in of the host platform: a facet listener that hears nothing until a method is overridden.
package com.intellij.facet;

public class FacetManagerAdapter implements FacetManagerListener {
}
