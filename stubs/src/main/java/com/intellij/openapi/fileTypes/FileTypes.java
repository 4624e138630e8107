// Stand-in of the host platform: the plain file types, and the one a file name has by its extension.
package com.intellij.openapi.fileTypes;

import java.util.Set;

/**
 * PLAIN_TEXT is a bare FileType here, unlike the platform's LanguageFileType, and a name's type
 * comes only from a fixed binary-extension list.
 */
public class FileTypes {
    public static final FileType PLAIN_TEXT = create("PLAIN_TEXT", false);
    public static final FileType UNKNOWN = create("UNKNOWN", true);
    private static final Set<String> BINARY_EXTENSIONS = Set.of("png", "jpg", "jpeg", "gif", "ico", "bmp", "zip", "jar", "gz", "class", "pdf", "exe", "dll", "so");

    public static FileType getFileTypeByFileName(String name) {
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        return BINARY_EXTENSIONS.contains(extension) ? UNKNOWN : PLAIN_TEXT;
    }

    private static FileType create(String name, boolean binary) {
        return new FileType() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isBinary() {
                return binary;
            }
        };
    }

    public static final FileType ARCHIVE = create("ARCHIVE", true);
}
