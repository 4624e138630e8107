// Stand-in of the host platform: the results of a search.
package com.intellij.util;

import java.util.Collection;
import java.util.Iterator;

public interface Query<Result> extends Iterable<Result> {
    /** All the results, in order. */
    Collection<Result> findAll();

    /** The first result, or null when there is none. */
    Result findFirst();

    /** Goes over all the results. */
    @Override
    default Iterator<Result> iterator() {
        return findAll().iterator();
    }
}
