// Stand-in of the host platform: registers file types with the file type manager (com.intellij.fileTypeFactory).
package com.intellij.openapi.fileTypes;

public abstract class FileTypeFactory {
    public abstract void createFileTypes(FileTypeConsumer consumer);
}
