// Stand-in of the host platform: the results of a search.
package com.intellij.util;

import java.util.Collection;

public interface Query<Result> {
    /** All the results, in order. */
    Collection<Result> findAll();

    /** The first result, or null when there is none. */
    Result findFirst();
}
