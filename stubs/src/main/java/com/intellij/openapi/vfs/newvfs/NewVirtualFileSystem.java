// Stand-in of the host platform: the file systems that the host keeps itself (local, temporary).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFileSystem;

public abstract class NewVirtualFileSystem extends VirtualFileSystem {
}
