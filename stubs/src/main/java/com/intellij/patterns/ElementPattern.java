// Stand-in of the host platform: a condition on an object (a position in a syntax tree, mostly).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
    boolean accepts(Object o);

    boolean accepts(Object o, ProcessingContext context);
}
