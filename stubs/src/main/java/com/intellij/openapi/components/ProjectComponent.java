// Stand-in of the host platform: a component of a project, told when the project opens and closes.
package com.intellij.openapi.components;

public interface ProjectComponent extends BaseComponent {
    default void projectOpened() {
    }

    default void projectClosed() {
    }
}
