// Stand-in of the host platform: a typed key of what a data context holds.
package com.intellij.openapi.actionSystem;

public class DataKey<T> {
    private final String myName;

    private DataKey(String name) {
        myName = name;
    }

    public static <T> DataKey<T> create(String name) {
        return new DataKey<>(name);
    }

    public String getName() {
        return myName;
    }

    @SuppressWarnings("unchecked")
    public T getData(DataContext dataContext) {
        return (T) dataContext.getData(myName);
    }
}
