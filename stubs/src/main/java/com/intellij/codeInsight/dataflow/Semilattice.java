// Stand-in of the host platform: how data flow values meet where control flow paths join.
package com.intellij.codeInsight.dataflow;

import java.util.List;

public interface Semilattice<E> {
    E join(List<E> ins);

    boolean eq(E e1, E e2);
}
