// Stand-in of the host platform: the message bus. A topic's publisher calls, at once and in order, every
// handler subscribed to the topic through a connection.
package com.intellij.util.messages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
    private final Map<Topic<?>, List<Object>> myHandlers = new ConcurrentHashMap<>();

    public MessageBusConnection connect() {
        return new MessageBusConnection(this);
    }

    <L> void subscribe(Topic<L> topic, L handler) {
        myHandlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    void unsubscribe(Topic<?> topic, Object handler) {
        List<Object> handlers = myHandlers.get(topic);
        if (handlers != null) handlers.remove(handler);
    }

    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> listenerClass = topic.getListenerClass();
        return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            for (Object handler : myHandlers.getOrDefault(topic, List.of())) {
                try {
                    method.invoke(handler, args);
                }
                catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        }));
    }

    /** A connection that is dropped when the parent is disposed. */
    public MessageBusConnection connect(com.intellij.openapi.Disposable parentDisposable) {
        MessageBusConnection connection = connect();
        com.intellij.openapi.util.Disposer.register(parentDisposable, connection);
        return connection;
    }
}
