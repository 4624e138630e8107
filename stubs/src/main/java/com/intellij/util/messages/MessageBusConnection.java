// Stand-in of the host platform: one subscriber's connection to the message bus; disconnect drops its handlers.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform declares this type as an interface; here it is a class, made only by
 * MessageBus.connect.
 */
public class MessageBusConnection implements Disposable {
    private final MessageBus myBus;
    private final List<Object[]> mySubscriptions = new ArrayList<>();

    MessageBusConnection(MessageBus bus) {
        myBus = bus;
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        myBus.subscribe(topic, handler);
        mySubscriptions.add(new Object[]{topic, handler});
    }

    public void disconnect() {
        for (Object[] subscription : mySubscriptions) myBus.unsubscribe((Topic<?>) subscription[0], subscription[1]);
        mySubscriptions.clear();
    }

    @Override
    public void dispose() {
        disconnect();
    }
}
