// Stand-in of the host platform: user data kept in a map.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolder {
    private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
        return (T) myUserData.get(key);
    }

    @Override
    public <T> void putUserData(Key<T> key, T value) {
        if (value == null) myUserData.remove(key);
        else myUserData.put(key, value);
    }

    /** Stores the value unless one is kept already; returns the kept one. */
    @SuppressWarnings("unchecked")
    public <T> T putUserDataIfAbsent(Key<T> key, T value) {
        Object prev = myUserData.putIfAbsent(key, value);
        return prev == null ? value : (T) prev;
    }
}
