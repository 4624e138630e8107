// Stand-in of the host platform: writes stubs; names may be null.
package com.intellij.psi.stubs;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StubOutputStream extends DataOutputStream {
    public StubOutputStream(OutputStream out) {
        super(out);
    }

    public void writeName(String name) throws IOException {
        writeBoolean(name != null);
        if (name != null) writeUTF(name);
    }

    public void writeUTFFast(String string) throws IOException {
        writeUTF(string);
    }

    /** Small non-negative numbers take one byte. */
    public void writeVarInt(int value) throws IOException {
        int rest = value;
        while ((rest & ~0x7F) != 0) {
            writeByte((rest & 0x7F) | 0x80);
            rest >>>= 7;
        }
        writeByte(rest);
    }
}
