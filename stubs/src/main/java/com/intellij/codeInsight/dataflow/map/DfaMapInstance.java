// Stand-in of the host platform: the transfer function of a map analysis.
package com.intellij.codeInsight.dataflow.map;

import com.intellij.codeInsight.dataflow.DfaInstance;

public interface DfaMapInstance<V> extends DfaInstance<DFAMap<V>> {
}
