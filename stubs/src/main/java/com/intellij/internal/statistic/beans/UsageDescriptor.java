// Stand-in of the host platform: one counted usage of the statistics (a key and how often).
package com.intellij.internal.statistic.beans;

public class UsageDescriptor implements Comparable<UsageDescriptor> {
    private final String myKey;
    private final int myValue;

    public UsageDescriptor(String key, int value) {
        myKey = key;
        myValue = value;
    }

    public String getKey() {
        return myKey;
    }

    public int getValue() {
        return myValue;
    }

    @Override
    public int compareTo(UsageDescriptor o) {
        return myKey.compareTo(o.myKey);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UsageDescriptor && ((UsageDescriptor) o).myKey.equals(myKey) && ((UsageDescriptor) o).myValue == myValue;
    }

    @Override
    public int hashCode() {
        return myKey.hashCode() * 31 + myValue;
    }

    @Override
    public String toString() {
        return myKey + "=" + myValue;
    }
}
