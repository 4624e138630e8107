// Stand-in of the host platform: takes the file types a factory registers, each with its extensions
// ("rxml;builder;").
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
    void consume(FileType fileType, String semicolonDelimitedExtensions);
}
