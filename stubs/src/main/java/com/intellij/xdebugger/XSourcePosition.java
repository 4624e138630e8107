// Stand-in of the host platform: a place in a source file that the debugger shows (line counts from 0).
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
    int getLine();

    int getOffset();

    VirtualFile getFile();
}
