/*
 * Starts the application in a temporary folder and checks the licence manager's start-up check and
 * its stored licence record. startAndLoad waits up to about five seconds for the manager's loading
 * flag to clear, then drains the event queue once, so that the notifier and the task queue reflect
 * the finished check. tearDown disposes the last application started, including one restarted
 * inside a test.
 */
package com.intellij.ide.license;

import com.intellij.idea.Launcher;
import com.jetbrains.ls.a.u;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.util.Date;

import static org.junit.Assert.*;

public class LicenseManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Launcher launcher;

    @After
    public void tearDown() {
        launcher.getApplication().dispose();
    }

    private LicenseManager startAndLoad() throws Exception {
        launcher = Launcher.start(folder.getRoot());
        LicenseManager manager = LicenseManager.getInstance();
        for (int i = 0; i < 500 && manager.loading.get(); i++) Thread.sleep(10);
        SwingUtilities.invokeAndWait(() -> {});
        assertFalse(manager.loading.get());
        return manager;
    }

    @Test
    public void startAsksTheServerAndReportsItsRefusal() throws Exception {
        LicenseManager manager = startAndLoad();
        assertEquals(u.REFUSAL, manager.getNotifier().getMessage());
        // The refusal leaves exactly one pending task, and cancelling it shuts the program down.
        assertEquals(1, manager.taskQueue.getPending().size());
        assertTrue(manager.taskQueue.getPending().get(0).cancelMeansShutdown());

        manager.loadLicense(false);
        for (int i = 0; i < 500 && manager.loading.get(); i++) Thread.sleep(10);
        SwingUtilities.invokeAndWait(() -> {});
        // Loading again keeps a single pending task instead of adding a second one.
        assertEquals(1, manager.taskQueue.getPending().size());
    }

    @Test
    public void storedLicenceIsKeptButDoesNotPassTheCheck() throws Exception {
        LicenseManager manager = startAndLoad();
        manager.storeRecord(new LicenseInfo2("KEY-1", 1, "id", "Licensee", 0, new Date()));
        LicenseRecord stored = (LicenseRecord) manager.getStorage().readStoredLicense();
        assertEquals("KEY-1", stored.getKey());
        // The stored timestamp must fall within the last minute, showing the record was written
        // just now.
        assertTrue(System.currentTimeMillis() - stored.getTimestamp().getTime() < 60000);
        assertFalse(KeyStorage.isValid("KEY-1"));

        // Restarting in the same folder shows that the stored record does not prevent the server's
        // refusal.
        launcher.getApplication().dispose();
        manager = startAndLoad();
        assertEquals(u.REFUSAL, manager.getNotifier().getMessage());
    }
}
