// Stand-in of the host platform: the running application. Pooled threads are a real thread pool, the
// dispatch thread is Swing's; read and write actions run at once on the calling thread.
package com.intellij.idea;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationListener;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Computable;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HostApplication implements Application {
    private final ComponentContainer myContainer = new ComponentContainer(null, this);
    // Pooled threads read extensions while the launcher still adds the settings pages.
    private final Map<String, List<Object>> myExtensions = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<Object, String> myExtensionLanguages = new IdentityHashMap<>();
    private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ApplicationImpl pooled thread");
        thread.setDaemon(true);
        return thread;
    });
    private final List<ApplicationListener> myApplicationListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private boolean myDisposed;

    public ComponentContainer getContainer() {
        return myContainer;
    }

    public List<Object> getExtensions(String extensionPoint) {
        return myExtensions.computeIfAbsent(extensionPoint, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** The id of the language an extension is registered for (its language attribute). */
    public void setExtensionLanguage(Object extension, String languageId) {
        myExtensionLanguages.put(extension, languageId);
    }

    /** The first extension of the point registered for the language, or null. */
    public Object getExtension(String extensionPoint, com.intellij.lang.Language language) {
        for (Object extension : getExtensions(extensionPoint)) {
            if (language.getID().equals(myExtensionLanguages.get(extension))) return extension;
        }
        return null;
    }

    @Override
    public <T> T getComponent(Class<T> interfaceClass) {
        return myContainer.getComponent(interfaceClass);
    }

    @Override
    public boolean isDisposed() {
        return myDisposed;
    }

    @Override
    public void dispose() {
        for (ApplicationListener listener : myApplicationListeners) listener.applicationExiting();
        myContainer.dispose();
        myPool.shutdown();
        myDisposed = true;
    }

    @Override
    public Future<?> executeOnPooledThread(Runnable action) {
        return myPool.submit(action);
    }

    @Override
    public void invokeLater(Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    @Override
    public void invokeAndWait(Runnable runnable, ModalityState modalityState) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(runnable);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    @Override
    public void runReadAction(Runnable action) {
        action.run();
    }

    @Override
    public <T> T runReadAction(Computable<T> computation) {
        return computation.compute();
    }

    @Override
    public void runWriteAction(Runnable action) {
        action.run();
    }

    @Override
    public <T> T runWriteAction(Computable<T> computation) {
        return computation.compute();
    }

    /**
     * Fixed false here; the host answers true when it runs under its test framework.
     */
    @Override
    public boolean isUnitTestMode() {
        return false;
    }

    /** The launcher's application is the IDE's, never a command-line run, whether or not there is a display. */
    @Override
    public boolean isHeadlessEnvironment() {
        return false;
    }

    @Override
    public boolean isDispatchThread() {
        return EventQueue.isDispatchThread();
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    /**
     * An empty body: the host reports an error when the calling thread has no read access, but
     * this stub checks nothing.
     */
    @Override
    public void assertReadAccessAllowed() {
    }

    /**
     * Always true here; the host answers true only on the dispatch thread or inside a read action.
     */
    @Override
    public boolean isReadAccessAllowed() {
        return true;
    }

    private final com.intellij.util.messages.MessageBus myMessageBus = new com.intellij.util.messages.MessageBus();

    @Override
    public com.intellij.util.messages.MessageBus getMessageBus() {
        return myMessageBus;
    }

    /**
     * The modality state is ignored here, unlike the host, which holds the runnable back while a
     * stricter modal dialog is open.
     */
    @Override
    public void invokeLater(Runnable runnable, ModalityState state) {
        invokeLater(runnable);
    }

    @Override
    public void addApplicationListener(ApplicationListener listener) {
        myApplicationListeners.add(listener);
    }

    @Override
    public <T> Future<T> executeOnPooledThread(java.util.concurrent.Callable<T> action) {
        return myPool.submit(action);
    }
}
