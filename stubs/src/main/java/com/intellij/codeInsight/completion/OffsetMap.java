// Stand-in of the host platform: named offsets of a document during completion (-1 when not set).
package com.intellij.codeInsight.completion;

import java.util.HashMap;
import java.util.Map;

public class OffsetMap {
    private final Map<OffsetKey, Integer> myOffsets = new HashMap<>();

    public int getOffset(OffsetKey key) {
        Integer offset = myOffsets.get(key);
        return offset != null ? offset : -1;
    }

    public void addOffset(OffsetKey key, int offset) {
        myOffsets.put(key, offset);
    }
}
