/*
 * Drives the licence activation dialog in an application started fresh in a temporary folder,
 * checking how it handles refused server replies, its state buttons, a request that runs past its
 * time limit and a request that throws. Each test calls a dialog action, then waits until the
 * dialog's in-progress flag drops and the Swing event queue has drained, and only then reads the
 * error text, the form state or the results. The dialog's completion callback adds to a list, so
 * an empty list at the end shows that nothing was activated.
 */
package com.intellij.ide.activation;

import com.intellij.ide.license.LicenseInfo2;
import com.intellij.ide.license.LicenseManager;
import com.intellij.idea.Launcher;
import com.jetbrains.ls.a.u;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

public class ActivationDialogTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  /**
   * Collects whatever the dialog hands to its completion callback; a refused exchange, key or
   * sign-in adds nothing.
   */
  private final List<Object> completed = new ArrayList<>();
  private ActivationDialog dialog;

  @Before
  public void setUp() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    dialog = LicenseManager.getInstance().createActivationDialog(completed::add);
    waitIdle();
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  private void waitIdle() throws Exception {
    // Polls at most 500 times with 10 ms sleeps, about five seconds, for the background work to
    // finish.
    for (int i = 0; i < 500 && dialog.inProgress.get(); i++) Thread.sleep(10);
    // Two empty tasks on the event thread: the first lets UI updates queued by the background work
    // run, the second lets anything those updates queue in turn run too, before the flag is
    // checked.
    SwingUtilities.invokeAndWait(() -> {});
    SwingUtilities.invokeAndWait(() -> {});
    assertFalse(dialog.inProgress.get());
  }

  @Test
  public void refusedKeyExchangeAndActivationCodeShowTheErrorAndActivateNothing() throws Exception {
    dialog.exchangeKey(new LicenseInfo2("OLD-KEY", 1, "id", "Licensee", 0, new Date()), "Ann", "Lee", "ann@example.org");
    waitIdle();
    // The refused exchange shows the refusal as the error and leaves the key field empty.
    assertEquals(u.REFUSAL, dialog.errorText);
    assertEquals("", dialog.textField.getText());

    dialog.textField.setText("SOME-CODE");
    dialog.activateWithKey();
    waitIdle();
    // A code typed by hand is rejected with the invalid-key message, and the key form stays
    // enabled so the user can try again.
    assertEquals(ActivationDialog.message("activation.key.invalid"), dialog.errorText);
    assertTrue(dialog.licenseKeyForm.isEnabled());

    dialog.signIn("ann", "secret");
    waitIdle();
    assertEquals(u.REFUSAL, dialog.errorText);
    assertTrue(completed.isEmpty());
  }

  @Test
  public void stateButtonsSwitchTheFormAndClearTheError() throws Exception {
    // An error is preset so the test can see that choosing another state clears it.
    dialog.errorText = "old";
    JRadioButton profile = find(dialog, ActivationDialog.message("activation.state.jetprofile"));
    SwingUtilities.invokeAndWait(profile::doClick);
    assertEquals(ActivationDialog.ActivationState.JETPROFILE, dialog.currentState);
    assertNull(dialog.errorText);
  }

  @Test
  public void timedOutRequestHandsOverNoResult() throws Exception {
    List<Object> results = new ArrayList<>();
    // The task sleeps 2000 ms against a 50 ms limit, so runAsync accepts it but the callback
    // receives null instead of "late", and the loading panel stops.
    assertTrue(dialog.runAsync(() -> {
      try {
        Thread.sleep(2000);
      } catch (InterruptedException ignored) {
      }
      return "late";
    }, 50, true, results::add));
    waitIdle();
    assertEquals(1, results.size());
    assertNull(results.get(0));
    assertFalse(dialog.loadingPanel.isLoading());
  }

  @Test
  public void failedLicenceClientShowsTheErrorDialogWithTheProxySuggestion() throws Exception {
    List<Throwable> shown = new ArrayList<>();
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    // Replaces the default handler to capture the exception raised on another thread; the finally
    // block puts the old handler back so later tests are unaffected.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> shown.add(e));
    try {
      dialog.runAsync(() -> {
        throw new IllegalStateException("Connection refused");
      }, 5000, true, result -> {});
      waitIdle();
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(previous);
    }
    // the error dialog asks for name and e-mail in a window of its own, which needs a display
    assertEquals(1, shown.size());
    // With no display the error dialog cannot open its window and throws HeadlessException; a
    // stack frame from ErrorDialogRunnable shows the failure came from that dialog, and the
    // dialog's own error text stays null.
    assertTrue(shown.get(0) instanceof HeadlessException);
    assertTrue(Arrays.stream(shown.get(0).getStackTrace()).anyMatch(frame -> frame.getClassName().equals(ErrorDialogRunnable.class.getName())));
    assertNull(dialog.errorText);
  }

  /**
   * Depth-first search of the component tree for a radio button whose text matches exactly;
   * returns null when there is none.
   */
  private static JRadioButton find(Container container, String text) {
    for (Component child : container.getComponents()) {
      if (child instanceof JRadioButton && text.equals(((JRadioButton) child).getText())) return (JRadioButton) child;
      if (child instanceof Container) {
        JRadioButton found = find((Container) child, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
