// Stand-in of the host platform: a request to open what the editor shows (a file, the element at the caret) in a
// web browser.
package com.intellij.ide.browsers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class OpenInBrowserRequest {
    private final PsiFile myFile;
    private final PsiElement myElement;

    public OpenInBrowserRequest(PsiFile file, PsiElement element) {
        myFile = file;
        myElement = element;
    }

    public PsiFile getFile() {
        return myFile;
    }

    public VirtualFile getVirtualFile() {
        return myFile.getVirtualFile();
    }

    /** The element at the caret, else the file. */
    public PsiElement getElement() {
        return myElement != null ? myElement : myFile;
    }

    public Project getProject() {
        return myFile.getProject();
    }
}
