// Stand-in of the host platform: takes the keys under which a stub is found in the stub indexes.
package com.intellij.psi.stubs;

public interface IndexSink {
    <Psi extends com.intellij.psi.PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value);
}
