// Stand-in of the host platform: checks the fields of a facet's editor.
package com.intellij.facet.ui;

public interface FacetValidatorsManager {
    void validate();
}
