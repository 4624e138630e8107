// Stand-in of the host platform: the running program, its threads and its components.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;

import java.util.concurrent.Future;

public interface Application extends ComponentManager {
    Future<?> executeOnPooledThread(Runnable action);

    void invokeLater(Runnable runnable);

    void invokeAndWait(Runnable runnable, ModalityState modalityState);

    void runReadAction(Runnable action);

    <T> T runReadAction(Computable<T> computation);

    void runWriteAction(Runnable action);

    <T> T runWriteAction(Computable<T> computation);

    boolean isUnitTestMode();

    boolean isHeadlessEnvironment();

    boolean isDispatchThread();

    boolean isInternal();

    void assertReadAccessAllowed();

    boolean isReadAccessAllowed();

    com.intellij.util.messages.MessageBus getMessageBus();

    void invokeLater(Runnable runnable, ModalityState state);

    void addApplicationListener(ApplicationListener listener);

    <T> Future<T> executeOnPooledThread(java.util.concurrent.Callable<T> action);

    /** Runs the runnable later unless the expired condition holds by then. */
    default void invokeLater(Runnable runnable, com.intellij.openapi.util.Condition<?> expired) {
        invokeLater(() -> {
            if (!expired.value(null)) runnable.run();
        });
    }
}
