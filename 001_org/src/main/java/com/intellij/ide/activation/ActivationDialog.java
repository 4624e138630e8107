/*
 * Builds a Swing panel offering two forms, one for an activation code and one for a profile
 * sign-in, plus a third card listing the profile's licences, and can show it in a modal window.
 * Each action reads its input on the dispatch thread, then hands a computation to runAsync. The
 * shared inProgress flag lets only one request run at a time, and refresh disables both forms
 * while it is set. Completing a form goes through the wrapped completion listener, which marks the
 * dialog completed and disposes the window so that showAndGet returns true. Failures go to
 * ErrorDialogRunnable with a bundle message, and errorText feeds the red label.
 */
package com.intellij.ide.activation;

import com.intellij.ide.license.ActivationResult;
import com.intellij.ide.license.KeyStorage;
import com.intellij.ide.license.LicenseInfo2;
import com.intellij.licensing.model.Record;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.util.ParameterizedRunnable;
import com.jetbrains.ls.a.u;
import com.jetbrains.ls.responses.ResponseCode;
import com.jetbrains.ls.responses.SignInResponse;

import javax.swing.*;
import java.awt.*;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activates the program: with an activation code, or by signing in to a profile that holds licences. Each request
 * runs on a pooled thread with a timeout; its answer comes back on the dispatch thread to a handler.
 */
public class ActivationDialog extends JPanel {
  static final Logger LOG = Logger.getInstance(ActivationDialog.class);
  /**
   * Timeout passed to every runAsync call in this class.
   */
  static final long TIMEOUT = 30000;

  /**
   * The names double as CardLayout card names through name(). JETPROFILE_CHOOSE gets no radio
   * button and names the card holding the licence list.
   */
  public enum ActivationState { LICENSE_KEY, JETPROFILE, JETPROFILE_CHOOSE }

  final LicenseContext licenseContext;
  final CompletionListener completionListener;
  /**
   * Wraps contentPanel. Its loading overlay is started only by runAsync calls with useDecorator
   * true.
   */
  final JBLoadingPanel loadingPanel = new JBLoadingPanel(new BorderLayout(), null);
  final JPanel contentPanel = new JPanel(new BorderLayout());
  /**
   * Shared: LicenseKeyForm adds it to its row, activateWithKey reads it, and exchangeKey writes
   * the exchanged code into it.
   */
  final JTextField textField = new JTextField(30);
  final LicenseKeyForm licenseKeyForm = new LicenseKeyForm();
  final JetProfileForm jetProfileForm = new JetProfileForm();
  ActivationState currentState;
  String errorText;
  boolean cancelled;
  private final JLabel errorLabel = new JLabel();
  private final CardLayout cards = new CardLayout();
  private final JPanel statePanel = new JPanel(cards);
  private final JScrollPane scrollPane = new JScrollPane(statePanel);
  /**
   * True from a successful claim in runAsync until released. While it is true, further runAsync
   * calls return false and refresh disables both forms.
   */
  final AtomicBoolean inProgress = new AtomicBoolean();
  /**
   * Set only by showAndGet. Before that it is null, so the wrapped listener skips dispose.
   */
  private JDialog window;
  /**
   * Set by the wrapped completion listener and read once the modal window has closed.
   */
  private boolean completed;

  public ActivationDialog(LicenseContext licenseContext, CompletionListener completionListener) {
    super(new BorderLayout());
    this.licenseContext = licenseContext;
    // Wraps the caller's listener. completed is set before dispose so that showAndGet, which
    // unblocks when the window goes, reads true.
    this.completionListener = form -> {
      completed = true;
      if (window != null) window.dispose();
      completionListener.completed(form);
    };
    JPanel states = new JPanel(new FlowLayout(FlowLayout.LEFT));
    ButtonGroup group = new ButtonGroup();
    // Only these two states get buttons; JETPROFILE_CHOOSE is reached through setState alone.
    // LICENSE_KEY becomes the key activation.state.license.key, and JETPROFILE becomes
    // activation.state.jetprofile.
    for (ActivationState state : new ActivationState[]{ActivationState.LICENSE_KEY, ActivationState.JETPROFILE}) {
      JRadioButton button = new JRadioButton(message("activation.state." + state.name().toLowerCase().replace('_', '.')));
      button.addActionListener(new StateActionListener(this, state));
      group.add(button);
      states.add(button);
    }
    // Card names must equal state.name(), since setState passes that to CardLayout.show.
    statePanel.add(licenseKeyForm, ActivationState.LICENSE_KEY.name());
    statePanel.add(jetProfileForm, ActivationState.JETPROFILE.name());
    // The licence list is its own card even though jetProfileForm builds it, so showing it hides
    // the sign-in fields.
    statePanel.add(jetProfileForm.choosePanel, ActivationState.JETPROFILE_CHOOSE.name());
    errorLabel.setForeground(Color.red);
    contentPanel.add(states, BorderLayout.NORTH);
    contentPanel.add(scrollPane, BorderLayout.CENTER);
    contentPanel.add(errorLabel, BorderLayout.SOUTH);
    loadingPanel.getContentPanel().add(contentPanel);
    add(loadingPanel, BorderLayout.CENTER);
    setState(ActivationState.LICENSE_KEY);
    // Starts a request at once, without the loading overlay. It holds inProgress, so a button
    // pressed before it ends makes runAsync return false and the action does nothing.
    runAsync(new ValidatedStringComputable(this), TIMEOUT, false, new MessageTextHandler(this));
  }

  /**
   * If the bundle or the key is missing, the key itself is returned, for example activation.title.
   */
  static String message(String key) {
    try {
      return ResourceBundle.getBundle("messages.LicenseBundle").getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  static ApplicationInfoEx getAppInfo() {
    return ApplicationInfoImpl.getShadowInstance();
  }

  /** Runs the computation on a pooled thread; its result, or null after the timeout, goes to the handler. */
  <T> boolean runAsync(Computable<T> computable, long timeout, boolean useDecorator, ParameterizedRunnable<T> edtRunnable) {
    // Claims the single request slot. A second call while one runs returns false, and its
    // computation is never started.
    if (!inProgress.compareAndSet(false, true)) return false;
    // The overlay and the frozen scroll pane are used only for user-started requests; the startup
    // request in the constructor passes false.
    if (useDecorator) {
      loadingPanel.startLoading();
      trackScrollPane(false);
    }
    Future<?> task = ApplicationManager.getApplication().executeOnPooledThread(new ComputableCallable(this, computable));
    // The watcher runs on its own pooled thread beside the computation and gets the task's future,
    // the timeout, the decorator flag, the handler and the inProgress flag.
    ApplicationManager.getApplication().executeOnPooledThread(new TimeoutTaskRunnable(this, task, timeout, useDecorator, edtRunnable, inProgress));
    return true;
  }

  /** Checks the activation code in the text field with the licence server. */
  public void activateWithKey() {
    // Read on the calling thread before the work moves to a pooled thread; surrounding spaces are
    // dropped.
    String key = textField.getText().trim();
    // Cleared before each request so that a previous error does not linger.
    errorText = null;
    runAsync(() -> {
      // Asks the licence server; a blank key is rejected without a call.
      if (KeyStorage.isValid(key)) {
        // A failed write is only logged; the key still yields a record below.
        try {
          KeyStorage.setKey(key);
        } catch (IOException e) {
          LOG.warn(e);
        }
        // Only the key carries meaning: number and type are 0, id and licensee null, and the issue
        // date is now.
        return (Record) new LicenseInfo2(key, 0, null, null, 0, new Date());
      }
      // Uses invokeLater because this runs on a pooled thread. The null return is the handler's
      // failure signal.
      SwingUtilities.invokeLater(new ErrorDialogRunnable(this, null, message("activation.key.invalid"), false));
      return null;
    }, TIMEOUT, true, new LicenseResultHandler(this));
  }

  /** Exchanges a legacy licence for a new activation code, which then stands in the text field. */
  public void exchangeKey(Record legacyLicense, String firstName, String lastName, String email) {
    errorText = null;
    // first holds the new code and second the server's text. A null result and a null first both
    // count as failure.
    runAsync(new ExchangeKeyComputable(this, legacyLicense, firstName, lastName, email), TIMEOUT, true, result -> {
      if (result != null && result.first != null) {
        textField.setText(result.first);
      } else {
        // Calls run() directly, since this handler runs on the dispatch thread.
        new ErrorDialogRunnable(this, result == null ? null : result.second, message("activation.exchange.failed"), false).run();
      }
    });
  }

  /** Signs in to the profile and takes its licences. */
  public void signIn(String userName, String password) {
    errorText = null;
    runAsync(() -> {
      // The product code comes from the context given at construction, not from the running build.
      SignInResponse response = u.signIn(licenseContext.getProductInfo().getProductCode(), userName, password);
      if (response.getResponseCode() != ResponseCode.OK) {
        SwingUtilities.invokeLater(new ErrorDialogRunnable(this, response.getMessage(), message("activation.signin.failed"), false));
        return null;
      }
      List<LicenseInfo2> licenses = new ArrayList<>();
      // Makes one licence per map entry, with the entry's key as licence key and its value as
      // licensee; the other fields are as in activateWithKey.
      response.getLicenses().forEach((licenseKey, licensee) -> licenses.add(new LicenseInfo2(licenseKey, 0, null, licensee, 0, new Date())));
      ActivationResult result = new ActivationResult(licenses);
      // Called off the dispatch thread; setLicenses defers the Swing list update with invokeLater.
      jetProfileForm.setLicenses(result.getLicenses());
      return result;
    }, TIMEOUT, true, new ProfileResultHandler(this));
  }

  /**
   * Stops scrolling by both bar and wheel while the loading overlay covers the content.
   */
  void trackScrollPane(boolean track) {
    scrollPane.getVerticalScrollBar().setEnabled(track);
    scrollPane.setWheelScrollingEnabled(track);
  }

  /**
   * Reads inProgress, so it must run again after a request ends for the forms to be enabled.
   */
  void refresh() {
    updateErrorText();
    boolean idle = !inProgress.get();
    licenseKeyForm.setEnabled(idle);
    jetProfileForm.setEnabled(idle);
    contentPanel.revalidate();
    contentPanel.repaint();
  }

  void updateErrorText() {
    errorLabel.setText(errorText);
    // A null errorText hides the label instead of leaving an empty line.
    errorLabel.setVisible(errorText != null);
  }

  void setState(ActivationState state) {
    currentState = state;
    cards.show(statePanel, state.name());
    refresh();
  }

  /** Shows the dialog in a modal window; true if the program was activated, false if the user closed it. */
  public boolean showAndGet() {
    // Has no parent frame and is modal, so setVisible below blocks until the window is disposed.
    window = new JDialog((Frame) null, message("activation.title"), true);
    window.setContentPane(this);
    window.pack();
    window.setLocationRelativeTo(null);
    window.setVisible(true);
    // completed is true only if a form finished through the listener; closing the window any other
    // way leaves it false.
    cancelled = !completed;
    return completed;
  }

  public interface CompletionListener {
    void completed(JComponent form);
  }

  /** What is being activated. */
  public static class LicenseContext {
    private final ProductInfo productInfo;

    public LicenseContext(String productCode) {
      productInfo = new ProductInfo(productCode);
    }

    ProductInfo getProductInfo() {
      return productInfo;
    }
  }

  static class ProductInfo {
    private final String productCode;

    ProductInfo(String productCode) {
      this.productCode = productCode;
    }

    String getProductCode() {
      return productCode;
    }
  }

  /** The activation code's input. */
  class LicenseKeyForm extends JPanel {
    private final JButton activate = new JButton(message("activation.activate"));

    LicenseKeyForm() {
      super(new FlowLayout(FlowLayout.LEFT));
      // Adds the dialog's shared textField, so a code written by exchangeKey appears here.
      add(textField);
      add(activate);
      activate.addActionListener(e -> activateWithKey());
    }

    /**
     * JPanel.setEnabled does not reach child components, so the field and the button are switched
     * here as well.
     */
    @Override
    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      textField.setEnabled(enabled);
      activate.setEnabled(enabled);
    }

    /** Ready for the next try. */
    void reset() {
      setEnabled(true);
      // Puts the caret back in the code field so the user can retype at once.
      textField.requestFocusInWindow();
    }
  }

  /** The profile's sign-in, and the choice among its licences. */
  class JetProfileForm extends JPanel {
    final JTextField userName = new JTextField(20);
    final JPasswordField password = new JPasswordField(20);
    final DefaultListModel<String> licenseNames = new DefaultListModel<>();
    final JPanel choosePanel = new JPanel(new BorderLayout());
    private final JButton signIn = new JButton(message("activation.signin"));
    /**
     * Replaced by setLicenses, not filled in place; it starts empty.
     */
    private List<LicenseInfo2> licenses = new ArrayList<>();

    JetProfileForm() {
      super(new FlowLayout(FlowLayout.LEFT));
      add(userName);
      add(password);
      add(signIn);
      // The password's chars are turned into a String here to pass to signIn.
      signIn.addActionListener(e -> signIn(userName.getText(), new String(password.getPassword())));
      JButton use = new JButton(message("activation.activate"));
      // Completes with this form, not with choosePanel, even though the button sits in
      // choosePanel.
      use.addActionListener(e -> completionListener.completed(this));
      choosePanel.add(new JList<>(licenseNames), BorderLayout.CENTER);
      choosePanel.add(use, BorderLayout.SOUTH);
    }

    List<LicenseInfo2> getLicenses() {
      return licenses;
    }

    void setLicenses(List<LicenseInfo2> licenses) {
      // Assigned at once on the caller's thread, while the list model is refilled later on the
      // dispatch thread. The model is cleared first, so a repeated sign-in replaces the names
      // rather than adding to them.
      this.licenses = licenses;
      SwingUtilities.invokeLater(() -> {
        licenseNames.clear();
        for (LicenseInfo2 license : licenses) licenseNames.addElement(license.getLicenseeName());
      });
    }

    @Override
    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      userName.setEnabled(enabled);
      password.setEnabled(enabled);
      signIn.setEnabled(enabled);
    }

    /** Ready for the next try: the password is asked again. */
    void reset() {
      setEnabled(true);
      password.setText("");
    }
  }
}
