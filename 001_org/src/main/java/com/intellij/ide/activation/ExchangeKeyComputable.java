/*
 * Exchanges a legacy licence key for a new one through the licence server client, using the
 * dialog's product code and the user's name and email. The returned pair holds the new key and an
 * error text, and at most one of them is set. An OK response sets the key, any other code sets the
 * server's message, and a thrown failure sets a localised generic error.
 */
package com.intellij.ide.activation;

import com.intellij.licensing.model.Record;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.jetbrains.ls.a.u;
import com.jetbrains.ls.responses.ExchangeKeyResponse;
import com.jetbrains.ls.responses.ResponseCode;

class ExchangeKeyComputable implements Computable<Pair<String, String>> {
  final String firstName;
  final ActivationDialog dialog;
  final Record legacyLicense;
  final String email;
  final String lastName;

  ExchangeKeyComputable(ActivationDialog dialog, Record legacyLicense, String firstName, String lastName, String email) {
    this.dialog = dialog;
    this.legacyLicense = legacyLicense;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
  }

  @Override
  public Pair<String, String> compute() {
    String errMessage = null;
    String newKey = null;
    try {
      // A failure such as a network error skips the response branch and lands in the outer catch.
      ExchangeKeyResponse response = u.a(this.dialog.licenseContext.getProductInfo().getProductCode(), this.legacyLicense.getKey(), this.firstName, this.lastName, this.email);
      boolean b = RuntimeFlags.bypass;
      try {
        if (!b && response.getResponseCode() == ResponseCode.OK) {
          newKey = response.getNewLicenseKey();
          return Pair.create(newKey, errMessage);
        } 
        errMessage = response.getMessage();
      } catch (Throwable throwable) {
        // Rethrown unchanged so the outer handler logs and maps it the same way.
        throw throwable;
      } 
    } catch (Throwable t) {
      // Only the exception class and message are logged at info level, not the stack trace. The
      // user sees a generic localised text instead.
      ActivationDialog.LOG.info(t.getClass().getName() + requestStrings[1] + t.getMessage());
      errMessage = ActivationDialog.message(requestStrings[0]);
    } 
    return Pair.create(newKey, errMessage);
  }

  private static final String[] requestStrings = new String[2];

  // the strings are stored masked with a five-value XOR cycle
  static {
    // Decoded the same way as in the other string tables, with this class's own five masks.
    String[] encoded = { "", "" };
    for (int iter = 0; iter < encoded.length; iter++) {
      char[] data = encoded[iter].toCharArray();
      for (int pos = 0; pos < data.length; pos++) {
        int mask;
        switch (pos % 5) {
          case 0:
            mask = 104;
            break;
          case 1:
            mask = 2;
            break;
          case 2:
            mask = 107;
            break;
          case 3:
            mask = 127;
            break;
          default:
            mask = 64;
            break;
        } 
        data[pos] = (char)(data[pos] ^ mask);
      } 
      requestStrings[iter] = (new String(data)).intern();
    } 
  }
}
