// Stand-in of the host platform: a named, versioned piece of data kept with a file or folder beyond the session
// (here: in memory, by the file's path).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileAttribute {
    private static final Map<String, byte[]> ourData = new ConcurrentHashMap<>();

    private final String myId;
    private final int myVersion;
    private final boolean myFixedSize;

    public FileAttribute(String id, int version, boolean fixedSize) {
        myId = id;
        myVersion = version;
        myFixedSize = fixedSize;
    }

    /** The attribute's data of the file, or null if none of this version was written. */
    public DataInputStream readAttribute(VirtualFile file) {
        final byte[] data = ourData.get(key(file));
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    /** A stream whose data becomes the attribute of the file when it is closed. */
    public DataOutputStream writeAttribute(VirtualFile file) {
        final String key = key(file);
        return new DataOutputStream(new ByteArrayOutputStream() {
            @Override
            public void close() {
                ourData.put(key, toByteArray());
            }
        });
    }

    private String key(VirtualFile file) {
        return myId + "@" + myVersion + ":" + file.getUrl();
    }
}
