// Stand-in of the host platform: whether a project keeps its settings in one file or in a folder.
package com.intellij.openapi.components;

public enum StorageScheme {
    DEFAULT, DIRECTORY_BASED
}
