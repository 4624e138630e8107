// Stand-in of the host platform: makes source positions of files from a line or an offset of their text.
package com.intellij.xdebugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

public class XDebuggerUtil {
    private static final XDebuggerUtil ourInstance = new XDebuggerUtil();

    public static XDebuggerUtil getInstance() {
        return ourInstance;
    }

    /** The position of a line (from 0) of the file; null for no file or a line the file does not have. */
    public XSourcePosition createPosition(VirtualFile file, int line) {
        final Document document = file == null || !file.isValid() ? null : FileDocumentManager.getInstance().getDocument(file);
        if (document == null || line < 0 || (line >= document.getLineCount() && !(line == 0 && document.getTextLength() == 0))) {
            return null;
        }
        return new Position(file, line, document.getTextLength() == 0 ? 0 : document.getLineStartOffset(line));
    }

    /** The position of an offset of the file's text; null for no file or an offset past its end. */
    public XSourcePosition createPositionByOffset(VirtualFile file, int offset) {
        final Document document = file == null || !file.isValid() ? null : FileDocumentManager.getInstance().getDocument(file);
        if (document == null || offset < 0 || offset > document.getTextLength()) return null;
        return new Position(file, document.getTextLength() == 0 ? 0 : document.getLineNumber(offset), offset);
    }

    private static final class Position implements XSourcePosition {
        private final VirtualFile myFile;
        private final int myLine;
        private final int myOffset;

        Position(VirtualFile file, int line, int offset) {
            myFile = file;
            myLine = line;
            myOffset = offset;
        }

        public int getLine() {
            return myLine;
        }

        public int getOffset() {
            return myOffset;
        }

        public VirtualFile getFile() {
            return myFile;
        }

        @Override
        public String toString() {
            return myFile.getPath() + ":" + (myLine + 1);
        }
    }
}
