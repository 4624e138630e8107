// Stand-in of the host platform: the project's open editors; opening a place opens (or selects) the file's
// editor and moves its caret there.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FileEditorManager {
    private static final Map<Project, FileEditorManager> ourManagers = new WeakHashMap<>();
    private final Project myProject;
    private final Map<VirtualFile, Editor> myEditors = new LinkedHashMap<>();
    private Editor mySelected;

    private FileEditorManager(Project project) {
        myProject = project;
    }

    public static synchronized FileEditorManager getInstance(Project project) {
        return ourManagers.computeIfAbsent(project, FileEditorManager::new);
    }

    public synchronized Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        VirtualFile file = descriptor.getFile();
        Editor editor = myEditors.get(file);
        if (editor == null) {
            String text;
            try {
                // The file is decoded as UTF-8 whatever its charset, with its line separators
                // kept, where the platform decodes with the file's charset and turns separators
                // into \n.
                text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
            }
            catch (IOException e) {
                return null;
            }
            editor = new EditorImpl(new DocumentImpl(text), myProject);
            myEditors.put(file, editor);
        }
        editor.getCaretModel().moveToOffset(Math.max(0, Math.min(descriptor.getOffset(), editor.getDocument().getTextLength())));
        mySelected = editor;
        return editor;
    }

    public synchronized VirtualFile[] getOpenFiles() {
        return myEditors.keySet().toArray(new VirtualFile[0]);
    }

    public synchronized Editor getSelectedTextEditor() {
        return mySelected;
    }
}
