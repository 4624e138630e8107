// Stand-in of the host platform: file name helpers that need no other part of the host.
package com.intellij.openapi.util.io;

public class FileUtilRt {
    public static String toSystemIndependentName(String path) {
        return path.replace('\\', '/');
    }
}
