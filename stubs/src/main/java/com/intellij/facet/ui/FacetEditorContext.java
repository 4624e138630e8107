// Stand-in of the host platform: what a facet's editor works in.
package com.intellij.facet.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public interface FacetEditorContext {
    Project getProject();

    Module getModule();
}
