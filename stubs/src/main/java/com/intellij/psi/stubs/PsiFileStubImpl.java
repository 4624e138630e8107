// Stand-in of the host platform: the root of a file's stub tree; its element is the file.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;

public class PsiFileStubImpl<T extends PsiFile> extends StubBase<T> {
    public PsiFileStubImpl(T file) {
        super(null, null);
        setPsi(file);
    }
}
