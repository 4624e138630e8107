// Stand-in of the host platform: the kinds of roots an SDK or library has (classes, sources).
package com.intellij.openapi.roots;

public class OrderRootType {
    public static final OrderRootType CLASSES = new OrderRootType("CLASSES");
    public static final OrderRootType SOURCES = new OrderRootType("SOURCES");

    private final String myName;

    protected OrderRootType(String name) {
        myName = name;
    }

    public String name() {
        return myName;
    }

    @Override
    public String toString() {
        return myName;
    }
}
