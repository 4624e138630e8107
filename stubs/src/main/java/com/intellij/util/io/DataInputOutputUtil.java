// Stand-in of the host platform: compact numbers in data streams; small non-negative ints take one byte.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DataInputOutputUtil {
    private DataInputOutputUtil() {
    }

    /** Seven bits a byte, low ones first; the high bit says more bytes follow. */
    public static void writeINT(DataOutput out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    public static int readINT(DataInput in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            final int b = in.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
}
