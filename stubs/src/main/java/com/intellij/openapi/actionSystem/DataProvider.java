// Stand-in of the host platform: a component that answers data requests of the actions used on it.
package com.intellij.openapi.actionSystem;

public interface DataProvider {
    Object getData(String dataId);
}
