// Stand-in of the host platform: conditions that take every value or none.
package com.intellij.openapi.util;

public class Conditions {
    private Conditions() {
    }

    public static <T> Condition<T> alwaysTrue() {
        return new Condition<T>() {
            public boolean value(T t) {
                return true;
            }
        };
    }

    public static <T> Condition<T> alwaysFalse() {
        return new Condition<T>() {
            public boolean value(T t) {
                return false;
            }
        };
    }
}
