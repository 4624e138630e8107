// Stand-in of the host platform: the kind a usage is grouped under in the find usages view.
package com.intellij.usages.impl.rules;

public class UsageType {
    public static final UsageType READ = new UsageType("Value read");
    public static final UsageType WRITE = new UsageType("Value write");
    public static final UsageType UNCLASSIFIED = new UsageType("Unclassified usage");

    private final String myName;

    public UsageType(String name) {
        myName = name;
    }

    @Override
    public String toString() {
        return myName;
    }
}
