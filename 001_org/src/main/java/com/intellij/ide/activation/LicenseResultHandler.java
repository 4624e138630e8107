/*
 * Handles the outcome of a licence-key activation. A null licence resets the key form for another
 * try, while a licence reports the key form to the dialog's completion listener.
 */
package com.intellij.ide.activation;

import com.intellij.licensing.model.Record;
import com.intellij.util.ParameterizedRunnable;

class LicenseResultHandler implements ParameterizedRunnable<Record> {
  final ActivationDialog dialog;

  LicenseResultHandler(ActivationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run(Record license) {
    boolean b = RuntimeFlags.bypass;
    if (!b) {
      if (license == null)
        this.dialog.licenseKeyForm.reset();
      else
        this.dialog.completionListener.completed(this.dialog.licenseKeyForm); 
      if (!b)
        return; 
    } 
    // Reached only when the runtime flag is set, which skips the branch above.
    this.dialog.licenseKeyForm.reset();
  }
}
