// Stand-in of the host platform: names a group of usage statistics.
package com.intellij.internal.statistic.beans;

public class GroupDescriptor {
    private final String myId;

    private GroupDescriptor(String id) {
        myId = id;
    }

    public static GroupDescriptor create(String id) {
        return new GroupDescriptor(id);
    }

    public String getId() {
        return myId;
    }
}
