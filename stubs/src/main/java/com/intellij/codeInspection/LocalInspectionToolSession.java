// Stand-in of the host platform: one run of the inspections over a file; tools keep data in it.
package com.intellij.codeInspection;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;

public class LocalInspectionToolSession extends UserDataHolderBase {
    private final PsiFile myFile;
    private final int myStartOffset;
    private final int myEndOffset;

    public LocalInspectionToolSession(PsiFile file, int startOffset, int endOffset) {
        myFile = file;
        myStartOffset = startOffset;
        myEndOffset = endOffset;
    }

    public PsiFile getFile() {
        return myFile;
    }

    public int getStartOffset() {
        return myStartOffset;
    }

    public int getEndOffset() {
        return myEndOffset;
    }
}
