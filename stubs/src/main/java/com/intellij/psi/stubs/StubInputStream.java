// Stand-in of the host platform: reads what a StubOutputStream wrote.
package com.intellij.psi.stubs;

import com.intellij.util.io.StringRef;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StubInputStream extends DataInputStream {
    public StubInputStream(InputStream in) {
        super(in);
    }

    public StringRef readName() throws IOException {
        return readBoolean() ? StringRef.fromString(readUTF()) : null;
    }

    /**
     * Standard DataInput UTF here, capped at 65535 bytes; the platform uses its own string format.
     */
    public String readUTFFast() throws IOException {
        return readUTF();
    }

    public int readVarInt() throws IOException {
        int result = 0;
        int shift = 0;
        int b;
        do {
            b = readUnsignedByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return result;
    }
}
