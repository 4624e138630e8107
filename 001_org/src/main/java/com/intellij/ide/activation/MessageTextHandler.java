/*
 * Copies a non-null message into the dialog's text field; a null leaves the current text in place.
 */
package com.intellij.ide.activation;

import com.intellij.util.ParameterizedRunnable;

class MessageTextHandler implements ParameterizedRunnable<String> {
  final ActivationDialog dialog;

  MessageTextHandler(ActivationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run(String message) {
    if (message != null)
      this.dialog.textField.setText(message); 
  }
}
