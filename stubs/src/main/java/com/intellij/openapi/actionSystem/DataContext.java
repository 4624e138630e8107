// Stand-in of the host platform: the values (selected file, project...) of the place an action is used from.
package com.intellij.openapi.actionSystem;

public interface DataContext {
    DataContext EMPTY_CONTEXT = dataId -> null;

    Object getData(String dataId);}
