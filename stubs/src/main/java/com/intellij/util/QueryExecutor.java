// Stand-in of the host platform: one contributor to a search; it feeds results to the consumer.
package com.intellij.util;

public interface QueryExecutor<Result, Param> {
    /** @return false if the consumer asked to stop */
    boolean execute(Param queryParameters, Processor<Result> consumer);
}
