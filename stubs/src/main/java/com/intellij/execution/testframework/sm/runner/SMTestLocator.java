// Stand-in of the host platform: finds the source locations of a test from the url its runner reports
// (protocol and path).
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.List;

public interface SMTestLocator {
    List<Location> getLocation(String protocol, String path, Project project, GlobalSearchScope scope);
}
