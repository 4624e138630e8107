// Stand-in of the host platform: what holds components and services (the application, a project).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;

public interface ComponentManager extends Disposable {
    <T> T getComponent(Class<T> interfaceClass);

    boolean isDisposed();
}
