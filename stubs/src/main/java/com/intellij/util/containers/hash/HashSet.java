// Stand-in of the host platform: the host's own hash set; here java.util.HashSet.
package com.intellij.util.containers.hash;

public class HashSet<E> extends java.util.HashSet<E> {
}
