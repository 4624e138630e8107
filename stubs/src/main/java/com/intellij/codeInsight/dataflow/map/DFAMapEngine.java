// Stand-in of the host platform: the worklist engine run over map values.
package com.intellij.codeInsight.dataflow.map;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.DFAEngine;
import com.intellij.codeInsight.dataflow.Semilattice;

public class DFAMapEngine<V> extends DFAEngine<DFAMap<V>> {
    public DFAMapEngine(Instruction[] flow, DfaMapInstance<V> dfa, Semilattice<DFAMap<V>> semilattice) {
        super(flow, dfa, semilattice);
    }
}
