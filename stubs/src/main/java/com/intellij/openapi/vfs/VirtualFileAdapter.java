// Stand-in of the host platform: a file listener that hears nothing until a method is overridden.
package com.intellij.openapi.vfs;

public class VirtualFileAdapter implements VirtualFileListener {
}
