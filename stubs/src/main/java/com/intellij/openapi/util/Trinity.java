// Stand-in of the host platform: three values held together.
package com.intellij.openapi.util;

public class Trinity<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Trinity(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Trinity<A, B, C> create(A first, B second, C third) {
        return new Trinity<>(first, second, third);
    }
}
