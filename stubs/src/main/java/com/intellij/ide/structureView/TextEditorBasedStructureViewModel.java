// Stand-in of the host platform: a structure model of a file open in an editor; the element under the
// caret is the innermost one of the model's suitable classes.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
    private final Editor myEditor;
    private final PsiFile myFile;

    protected TextEditorBasedStructureViewModel(Editor editor, PsiFile file) {
        myEditor = editor;
        myFile = file;
    }

    protected TextEditorBasedStructureViewModel(PsiFile file) {
        this(null, file);
    }

    protected PsiFile getPsiFile() {
        return myFile;
    }

    public Editor getEditor() {
        return myEditor;
    }

    /** The classes of the elements the caret can stand in. */
    protected Class[] getSuitableClasses() {
        return new Class[0];
    }
}
