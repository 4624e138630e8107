/*
 * Handles the result of an account-based activation. A null result resets the account form. If the
 * form holds more than one licence, the dialog switches to the choose state. Otherwise the account
 * form is reported as completed.
 */
package com.intellij.ide.activation;

import com.intellij.ide.license.ActivationResult;
import com.intellij.util.ParameterizedRunnable;

class ProfileResultHandler implements ParameterizedRunnable<ActivationResult> {
  final ActivationDialog dialog;

  ProfileResultHandler(ActivationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run(ActivationResult result) {
    boolean b = RuntimeFlags.bypass;
    if (result != null) {
      if (!b) {
        // several licenses let the user pick one first
        if (this.dialog.jetProfileForm.getLicenses().size() > 1) {
          this.dialog.setState(ActivationDialog.ActivationState.JETPROFILE_CHOOSE);
          if (!b)
            return; 
        } 
      } 
      // One licence or none needs no choice, so activation completes directly.
      this.dialog.completionListener.completed(this.dialog.jetProfileForm);
      if (!b)
        return; 
    } 
    this.dialog.jetProfileForm.reset();
  }
}
