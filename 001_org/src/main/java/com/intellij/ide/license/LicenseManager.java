/*
 * Runs as an application component. initComponent registers a shutdown listener, reads the stored
 * record, then starts a load; the loading flag makes a second loadLicense call do nothing while it
 * is set. requestLicense asks the server about the product code and, on an OK answer, builds the
 * licence from the key KeyStorage saved. fetchLicense turns every LicenseFailure into a
 * LicenseException. storeRecord and applyLicense keep the key file, the store and the current
 * licence in step. TaskQueue shows the activation dialog, whose completion starts a new load, and
 * shutdown clears both the flag and the queue.
 */
package com.intellij.ide.license;

import com.intellij.ide.activation.ActivationDialog;
import com.intellij.ide.license.callback.CancelCallback;
import com.intellij.licensing.data.Record;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.ls.a.u;
import com.jetbrains.ls.responses.AbstractResponse;
import com.jetbrains.ls.responses.ResponseCode;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the program's licence from the licence server at start, keeps it, and asks the user to activate the
 * program while there is none. The server's address is the idea.license.server.url property.
 */
public class LicenseManager implements ApplicationComponent {
    private static final Logger LOG = Logger.getInstance(LicenseManager.class);
    private static final String BUNDLE = "messages.LicenseBundle";

    /**
     * Guards loadLicense; shutdown resets it.
     */
    final AtomicBoolean loading = new AtomicBoolean();
    final TaskQueue taskQueue = new TaskQueue();
    private final LicenseNotifier notifier = new LicenseNotifier();
    /**
     * The store reads its record from the key file instead of its own data. Its file prefix and
     * build string come from the running build.
     */
    private final LicenseStorage storage = new LicenseStorage(notifier) {
        @Override
        protected LicenseRecord loadRecord(long timestamp) {
            try {
                String key = KeyStorage.getKey();
                // The stored record gets the store's timestamp, not the key file's. A missing file
                // and a read error both give null.
                return key == null ? null : new LicenseRecord(key, new Date(timestamp));
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public String getFilePrefix() {
            // For example, product code IU gives the prefix iu.
            return getProductCode().toLowerCase();
        }

        @Override
        public String getBuildString() {
            String build = getAppInfo().getBuild().asString();
            // Keeps the part before the first dot, so 181.4203.550 gives 181; a build with no dot
            // is kept whole.
            return build.substring(0, build.indexOf('.') < 0 ? build.length() : build.indexOf('.'));
        }

        @Override
        public boolean isEapBuild() {
            return getAppInfo().isEAP();
        }
    };
    private Record storedRecord;
    private LicenseInfo2 license;

    public static LicenseManager getInstance() {
        return ApplicationManager.getApplication().getComponent(LicenseManager.class);
    }

    static String message(String key, Object... params) {
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
        try {
            return java.text.MessageFormat.format(bundle.getString(key), params);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    @Override
    public void initComponent() {
        ApplicationManager.getApplication().addApplicationListener(new LicenseManager$ShutdownListener(this));
        // The stored record is read before the first load starts.
        storedRecord = storage.readStoredLicense();
        loadLicense(false);
    }

    /** Starts loading the licence from the server; the answer is applied on the dispatch thread. */
    public void loadLicense(boolean delayed) {
        if (!loading.compareAndSet(false, true)) return;
        new LicenseManager$LicenseLoadRunnable(this, System.getProperty("idea.license.server.url", "http://localhost/"), delayed).run();
    }

    LicenseNotifier getNotifier() {
        return notifier;
    }

    LicenseProvider getStorage() {
        return storage;
    }

    LicenseInfo2 requestLicense(String serverUrl) throws NetworkFailure, InvalidLicenseFailure, ServerFailure {
        AbstractResponse response;
        try {
            response = u.obtainLicense(serverUrl, getProductCode());
        } catch (RuntimeException e) {
            throw new NetworkFailure(e.getMessage());
        }
        // A null answer, as opposed to a thrown error, means the server gave no answer.
        if (response == null) throw new ServerFailure(message("license.server.no.answer", serverUrl));
        if (response.getResponseCode() != ResponseCode.OK) throw new InvalidLicenseFailure(response.getMessage());
        try {
            String key = KeyStorage.getKey();
            // The server's OK is not enough: without a key saved by KeyStorage there is no
            // licence.
            if (key == null) throw new InvalidLicenseFailure(message("license.missing"));
            // Only the key comes from the server check's context; number and type are 0, id and
            // licensee null.
            return storage.createRecord(key, 0, null, null, 0, new Date());
        } catch (IOException e) {
            throw new InvalidLicenseFailure(e.getMessage());
        }
    }

    LicenseInfo2 fetchLicense(String serverUrl, boolean quiet) throws LicenseException, LicenseParseException {
        try {
            return requestLicense(serverUrl);
        } catch (LicenseFailure failure) {
            // quiet suppresses the log line only; the exception is thrown either way.
            if (!quiet) LOG.info("Licence not fetched: " + failure.getMessage());
            throw new LicenseException(failure.getMessage());
        }
    }

    static void reportNetworkError(NetworkFailure failure, String errorMessage) {
        // Falls back to the failure's own text when no message is given.
        getInstance().getNotifier().showMessage(errorMessage != null ? errorMessage : failure.getMessage());
    }

    void refreshState() {
        storedRecord = storage.readStoredLicense();
    }

    void storeRecord(Record record) {
        // The record must be a LicenseInfo2, or the cast throws.
        String key = ((LicenseInfo2) record).getKey();
        try {
            KeyStorage.setKey(key);
        } catch (IOException e) {
            LOG.warn(e);
            // If the key cannot be written, neither the store nor storedRecord changes.
            return;
        }
        storage.saveRecord(new LicenseRecord(key, new Date()));
        storedRecord = record;
    }

    void applyLicense(LicenseInfo2 newLicense) {
        license = newLicense;
        // A new licence removes any notification about a missing or failed one.
        notifier.clear();
    }

    void shutdown() {
        loading.set(false);
        // Pending tasks are dropped without their cancel callbacks being run.
        taskQueue.clear();
    }

    /** The dialog that activates the program; the listener is told which form completed. */
    public ActivationDialog createActivationDialog(ActivationDialog.CompletionListener listener) {
        return new ActivationDialog(new ActivationDialog.LicenseContext(getProductCode()), listener);
    }

    static String getProductCode() {
        return getAppInfo().getBuild().getProductCode();
    }

    private static ApplicationInfoEx getAppInfo() {
        return ApplicationInfoImpl.getShadowInstance();
    }

    /**
     * Licence tasks waiting for the user: while there is no licence, the activation dialog is shown; cancelling it
     * runs the task's cancel callback. One task waits at a time; without a display it keeps waiting.
     */
    class TaskQueue {
        private final List<CancelCallback> pending = new ArrayList<>();

        synchronized void schedule(CancelCallback cancelCallback, Runnable onActivated, String title) {
            // Any second task is ignored while one waits, even with a different callback.
            if (!pending.isEmpty()) return;
            pending.add(cancelCallback);
            // Without a display, the task stays pending and no dialog is shown.
            if (GraphicsEnvironment.isHeadless()) return;
            SwingUtilities.invokeLater(() -> {
                // Each form that completes in the dialog starts a new licence load.
                boolean activated = createActivationDialog(form -> loadLicense(false)).showAndGet();
                // Removed before either callback runs, so a callback may schedule a new task.
                done(cancelCallback);
                if (activated) {
                    if (onActivated != null) onActivated.run();
                } else {
                    cancelCallback.cancel();
                }
            });
        }

        synchronized List<CancelCallback> getPending() {
            // A copy, so callers can iterate while tasks complete.
            return new ArrayList<>(pending);
        }

        synchronized void done(CancelCallback cancelCallback) {
            pending.remove(cancelCallback);
        }

        synchronized void clear() {
            pending.clear();
        }
    }

    public static class LicenseException extends Exception {
        public LicenseException(String message) {
            super(message);
        }
    }

    public static class LicenseParseException extends Exception {
        public LicenseParseException(String message) {
            super(message);
        }
    }
}
