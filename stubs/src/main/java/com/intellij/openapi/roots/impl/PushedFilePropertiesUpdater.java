// Stand-in of the host platform: pushes the values of file property pushers onto the folders (and files) of the
// project's module contents, and has files whose pushed value changed parsed anew.
package com.intellij.openapi.roots.impl;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.FileContentUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class PushedFilePropertiesUpdater {
    private static final Map<Project, PushedFilePropertiesUpdater> ourUpdaters = new WeakHashMap<>();

    private final Project myProject;

    private PushedFilePropertiesUpdater(Project project) {
        myProject = project;
    }

    public static PushedFilePropertiesUpdater getInstance(Project project) {
        synchronized (ourUpdaters) {
            return ourUpdaters.computeIfAbsent(project, PushedFilePropertiesUpdater::new);
        }
    }

    /** Starts each registered pusher (extension "com.intellij.filePropertyPusher") and pushes its values once. */
    public void initializeProperties() {
        for (Object each : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.filePropertyPusher")) {
            final FilePropertyPusher<?> pusher = (FilePropertyPusher<?>) each;
            pusher.initExtra(myProject, myProject.getMessageBus(), () -> pushAll(pusher));
            pushAll(pusher);
        }
    }

    /** Pushes each pusher's values onto the content of every module of the project. */
    public void pushAll(FilePropertyPusher<?>... pushers) {
        for (Module module : ModuleManager.getInstance(myProject).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
                for (FilePropertyPusher<?> pusher : pushers) {
                    push(pusher, module, root, null);
                }
            }
        }
    }

    /** The file is to be parsed anew, its pushed property having changed. */
    public void filePropertiesChanged(VirtualFile file) {
        FileContentUtil.reparseFiles(myProject, Collections.singletonList(file), false);
    }

    private <T> void push(FilePropertyPusher<T> pusher, Module module, VirtualFile file, T parentValue) {
        final boolean directory = file.isDirectory();
        if (directory ? !pusher.acceptsDirectory(file, myProject) : pusher.pushDirectoriesOnly() || !pusher.acceptsFile(file)) {
            return;
        }
        // a pushed value is worked out anew, not taken from the last push
        file.putUserData(pusher.getFileDataKey(), null);
        T value = pusher.getImmediateValue(myProject, file);
        if (value == null) value = parentValue != null ? parentValue : pusher.getImmediateValue(module);
        file.putUserData(pusher.getFileDataKey(), value);
        if (value != null) {
            try {
                pusher.persistAttribute(myProject, file, value);
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (directory) {
            for (VirtualFile child : file.getChildren()) {
                push(pusher, module, child, value);
            }
        }
    }
}
