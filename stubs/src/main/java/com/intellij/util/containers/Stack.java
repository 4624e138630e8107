// Stand-in of the host platform: a last-in first-out list.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class Stack<T> extends ArrayList<T> {
    public void push(T element) {
        add(element);
    }

    public T pop() {
        if (isEmpty()) throw new EmptyStackException();
        return remove(size() - 1);
    }

    public T peek() {
        if (isEmpty()) throw new EmptyStackException();
        return get(size() - 1);
    }

    public boolean empty() {
        return isEmpty();
    }
}
