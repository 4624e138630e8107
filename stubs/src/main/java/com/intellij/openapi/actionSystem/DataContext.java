// Stand-in of the host platform: what the place an action is invoked from holds (project, file...).
package com.intellij.openapi.actionSystem;

public interface DataContext {
    Object getData(String dataId);
}
