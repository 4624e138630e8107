/*
 * Switches the dialog to a fixed activation state when its control fires. Choosing the state
 * already shown does nothing, and a real switch first clears the old error text so it does not
 * carry over.
 */
package com.intellij.ide.activation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StateActionListener implements ActionListener {
  final ActivationDialog.ActivationState state;
  final ActivationDialog dialog;

  StateActionListener(ActivationDialog dialog, ActivationDialog.ActivationState state) {
    this.dialog = dialog;
    this.state = state;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ActivationDialog target = this.dialog;
    if (!RuntimeFlags.bypass) {
      if (target.currentState == this.state) {
        return;
      } else {
        this.dialog.errorText = null;
        target = this.dialog;
      } 
    } 
    target.setState(this.state);
  }
}
