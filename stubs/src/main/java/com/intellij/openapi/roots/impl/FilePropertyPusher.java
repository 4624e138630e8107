// Stand-in of the host platform: a property of files and folders (such as a language level) that the host works
// out from modules and SDKs and pushes onto the folders of the project's content, where the files read it.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;

import java.io.IOException;

public interface FilePropertyPusher<T> {
    /** Called once when the project opens, before the first push. */
    void initExtra(Project project, MessageBus bus, Engine languageLevelUpdater);

    /** The key under which a pushed value is kept on a file or folder. */
    Key<T> getFileDataKey();

    boolean pushDirectoriesOnly();

    /** The value of the file or folder itself, or null to take the module's. */
    T getImmediateValue(Project project, VirtualFile file);

    T getImmediateValue(Module module);

    boolean acceptsFile(VirtualFile file);

    boolean acceptsDirectory(VirtualFile file, Project project);

    /** Keeps the pushed value of the file or folder beyond the session. */
    void persistAttribute(Project project, VirtualFile fileOrDir, T value) throws IOException;

    void afterRootsChanged(Project project);

    /** Pushes the pusher's values again. */
    interface Engine {
        void pushAll();
    }
}
