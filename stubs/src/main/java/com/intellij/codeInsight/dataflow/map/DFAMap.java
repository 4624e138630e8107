// Stand-in of the host platform: the data flow value of map analyses, values by variable name.
package com.intellij.codeInsight.dataflow.map;

import java.util.HashMap;

public class DFAMap<V> extends HashMap<String, V> {
    public static <V> DFAMap<V> empty() {
        return new DFAMap<V>();
    }

    public DFAMap() {
    }

    public DFAMap(DFAMap<V> map) {
        super(map);
    }
}
