// Stand-in of the host platform: the host's own hash map; here java.util.HashMap.
package com.intellij.util.containers.hash;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
