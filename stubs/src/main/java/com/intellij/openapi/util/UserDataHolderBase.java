// Stand-in of the host platform: user data kept in a map.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolder {
    private volatile Map<Key<?>, Object> myUserData;

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
        final Map<Key<?>, Object> data = myUserData;
        return data == null ? null : (T) data.get(key);
    }

    @Override
    public synchronized <T> void putUserData(Key<T> key, T value) {
        if (myUserData == null) myUserData = new ConcurrentHashMap<>();
        if (value == null) myUserData.remove(key); else myUserData.put(key, value);
    }
}
