// Stand-in of the host platform: the editor, offsets and typed character of a completion item being inserted.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/**
 * Returns the values it was built with; getTailOffset reads TAIL_OFFSET from the offset map, and
 * getProject asks the file.
 */
public class InsertionContext {
    public static final OffsetKey TAIL_OFFSET = OffsetKey.create("tailOffset");

    private final OffsetMap myOffsetMap;
    private final char myCompletionChar;
    private final PsiFile myFile;
    private final Editor myEditor;

    public InsertionContext(OffsetMap offsetMap, char completionChar, PsiFile file, Editor editor) {
        myOffsetMap = offsetMap;
        myCompletionChar = completionChar;
        myFile = file;
        myEditor = editor;
    }

    public Editor getEditor() {
        return myEditor;
    }

    public PsiFile getFile() {
        return myFile;
    }

    public Project getProject() {
        return myFile.getProject();
    }

    public OffsetMap getOffsetMap() {
        return myOffsetMap;
    }

    public int getTailOffset() {
        return myOffsetMap.getOffset(TAIL_OFFSET);
    }

    public char getCompletionChar() {
        return myCompletionChar;
    }
}
