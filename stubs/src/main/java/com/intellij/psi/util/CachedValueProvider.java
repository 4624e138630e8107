// Stand-in of the host platform: computes a value that is kept until one of its dependencies changes.
package com.intellij.psi.util;

import java.util.Collection;

public interface CachedValueProvider<T> {
    Result<T> compute();

    class Result<T> {
        private final T myValue;
        private final Object[] myDependencyItems;

        public Result(T value, Object... dependencyItems) {
            myValue = value;
            myDependencyItems = dependencyItems;
        }

        public static <T> Result<T> create(T value, Object... dependencies) {
            return new Result<>(value, dependencies);
        }

        public static <T> Result<T> create(T value, Collection<?> dependencies) {
            return new Result<>(value, dependencies.toArray());
        }

        public T getValue() {
            return myValue;
        }

        public Object[] getDependencyItems() {
            return myDependencyItems;
        }
    }
}
