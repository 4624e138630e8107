/*
 * Shows an activation error on the Swing thread. Without the proxy prompt, the text goes into the
 * dialog's own error area. With the prompt, it builds a modal error panel with the message, a
 * notice line, and name and email fields prefilled from UserInfoStore. Whatever is in those fields
 * when the pane closes is saved back. createMessageComponent picks a short label or a scrolled
 * text area, and ScrollAwareBorder frames the text area.
 */
package com.intellij.ide.activation;

import com.intellij.ide.license.UserInfoStore;
import com.intellij.openapi.ui.ex.MultiLineLabel;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

class ErrorDialogRunnable implements Runnable {
  final String details;
  final boolean suggestProxyConfig;
  final String message;
  final ActivationDialog dialog;

  ErrorDialogRunnable(ActivationDialog dialog, String details, String message, boolean suggestProxyConfig) {
    this.dialog = dialog;
    this.details = details;
    this.message = message;
    this.suggestProxyConfig = suggestProxyConfig;
  }

  @Override
  public void run() {
    // Non-empty details win over the generic message; for example, details null and message set
    // shows the message.
    String dialogMessage;
    boolean b = RuntimeFlags.bypass;
    if (!b && StringUtil.isEmpty(this.details))
      dialogMessage = this.message; 
    else {
      dialogMessage = this.details;
    } 
    String errDetails = dialogMessage;
    if (!b && !this.suggestProxyConfig) {
      // without the settings prompt the error is shown inside the dialog
      this.dialog.errorText = errDetails;
      this.dialog.updateErrorText();
      // Revalidate comes before repaint so the changed error text is laid out before it is drawn.
      this.dialog.contentPanel.revalidate();
      this.dialog.contentPanel.repaint();
      return;
    } 
    JComponent custom = createMessageComponent(errDetails);
    String savedName = UserInfoStore.getSavedName();
    String savedEmail = UserInfoStore.getSavedEmail();
    JPanel panel = new JPanel(new GridBagLayout());

    // Anchor 18 is NORTHWEST and fill 2 is HORIZONTAL. A gridy of -1 (RELATIVE) on later rows puts
    // each component below the last one in its column, so each label and field pair shares a row.
    panel.add(custom, new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(new MultiLineLabel(dialogStrings[1] + ActivationDialog.getAppInfo().getVersionName() + dialogStrings[4] + dialogStrings[2]), new GridBagConstraints(0, -1, 2, 1, 1.0D, 0.0D, 18, 2, new Insets(5, 0, 10, 0), 0, 0));
    panel.add(new JLabel(dialogStrings[5]), new GridBagConstraints(0, -1, 1, 1, 0.0D, 0.0D, 18, 2, new Insets(0, 0, 0, 0), 0, 0));
    JTextField userName = new JTextField();
    if (!b) {
      if (!StringUtil.isEmptyOrSpaces(savedName))
        userName.setText(savedName); 
      panel.add(userName, new GridBagConstraints(1, -1, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 5, 0, 0), 0, 0));
      // A weighty of 1.0 on the email row takes the spare height, which keeps the rows above
      // packed at the top.
      panel.add(new JLabel(dialogStrings[3]), new GridBagConstraints(0, -1, 1, 1, 0.0D, 1.0D, 18, 2, new Insets(5, 0, 0, 0), 0, 0));
    } 
    JTextField userEmail = new JTextField();
    if (!b) {
      if (!StringUtil.isEmptyOrSpaces(savedEmail))
        userEmail.setText(savedEmail); 
      panel.add(userEmail, new GridBagConstraints(1, -1, 1, 1, 1.0D, 1.0D, 18, 2, new Insets(5, 5, 0, 0), 0, 0));
    } 
    ActivationDialog parent = this.dialog;
    // Message type 0 is ERROR_MESSAGE. The title is a fixed string when there are no details and
    // the message otherwise. The call blocks until the user closes the pane.
    JOptionPane.showMessageDialog(parent, panel, !b && StringUtil.isEmpty(this.details) ? dialogStrings[0] : this.message, 0);
    // Runs only after the modal pane returns, and stores both fields even if they are empty.
    UserInfoStore.save(userName.getText(), userEmail.getText());
  }

  @NotNull
  private JComponent createMessageComponent(String message) {
    JComponent component;
    // For example, a 25-character message becomes a single JLabel, while a 120-character one
    // becomes a wrapped three-row text area.
    if (message.length() < 40) {
      JLabel label = new JLabel(message);
      if (label == null)
        throw new IllegalStateException(String.format(dialogStrings[10], new Object[] { dialogStrings[12], dialogStrings[6] })); 
      component = label;
    } else {
      // Three rows by 64 columns set the preferred size, and word wrap keeps long lines within
      // that width.
      JTextArea area = new JTextArea(message, 3, 64);
      area.setFont(UIManager.getFont(dialogStrings[9]));
      area.setLineWrap(true);
      area.setWrapStyleWord(true);
      // The area, the scroll pane and the viewport are all non-opaque so the text blends into the
      // dialog background.
      area.setOpaque(false);
      area.setEditable(false);
      area.setBorder(JBUI.Borders.empty());
      // Policies 20 and 31 are VERTICAL_SCROLLBAR_AS_NEEDED and HORIZONTAL_SCROLLBAR_NEVER, so
      // only vertical scrolling can appear.
      JScrollPane scroll = new JScrollPane(area, 20, 31);
      scroll.setOpaque(false);
      scroll.getViewport().setOpaque(false);
      scroll.setBorder(new ScrollAwareBorder(this, JBColor.border(), 1, scroll));
      component = scroll;
      if (scroll == null)
        throw new IllegalStateException(String.format(dialogStrings[11], new Object[] { dialogStrings[8], dialogStrings[7] })); 
    } 
    return component;
  }

  /**
   * Filled once by the static block below and read by fixed index in the methods above.
   */
  private static final String[] dialogStrings = new String[13];

  // the strings are stored masked with a five-value XOR cycle
  static {
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
    for (int iter = 0; iter < encoded.length; iter++) {
      char[] data = encoded[iter].toCharArray();
      for (int pos = 0; pos < data.length; pos++) {
        int mask;
        switch (pos % 5) {
          case 0:
            mask = 71;
            break;
          case 1:
            mask = 121;
            break;
          case 2:
            mask = 76;
            break;
          case 3:
            mask = 127;
            break;
          default:
            mask = 108;
            break;
        } 
        // Each character is XORed with the mask for its position mod 5, so positions 0 and 5 share
        // a mask. Each result is interned.
        data[pos] = (char)(data[pos] ^ mask);
      } 
      dialogStrings[iter] = (new String(data)).intern();
    } 
  }
}
