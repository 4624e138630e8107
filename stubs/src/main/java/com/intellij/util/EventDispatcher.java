// Stand-in of the host platform: keeps listeners of one interface; the multicaster calls each of them.
package com.intellij.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each call on the multicaster proxy to every listener in order; unlike the platform's
 * dispatcher, listeners can never be removed.
 */
public class EventDispatcher<T extends EventListener> {
    private final List<T> myListeners = new CopyOnWriteArrayList<>();
    private final T myMulticaster;

    private EventDispatcher(Class<T> listenerClass) {
        myMulticaster = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            for (T listener : myListeners) {
                try {
                    method.invoke(listener, args);
                }
                catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        }));
    }

    public static <T extends EventListener> EventDispatcher<T> create(Class<T> listenerClass) {
        return new EventDispatcher<>(listenerClass);
    }

    public void addListener(T listener) {
        myListeners.add(listener);
    }

    public T getMulticaster() {
        return myMulticaster;
    }
}
