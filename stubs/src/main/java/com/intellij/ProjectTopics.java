// Stand-in of the host platform: the topics of a project's message bus.
package com.intellij;

import com.intellij.openapi.project.ModuleListener;
import com.intellij.util.messages.Topic;

public class ProjectTopics {
    public static final Topic<ModuleListener> MODULES = new Topic<>("modules added or removed", ModuleListener.class);

    private ProjectTopics() {
    }

    public static final Topic<com.intellij.openapi.roots.ModuleRootListener> PROJECT_ROOTS =
        new Topic<>("project roots changed", com.intellij.openapi.roots.ModuleRootListener.class);
}
