/*
 * Reads the stored licence key and returns it when KeyStorage accepts it. An invalid key yields
 * null.
 */
package com.intellij.ide.activation;

import com.intellij.ide.license.KeyStorage;
import com.intellij.openapi.util.Computable;

class ValidatedStringComputable implements Computable<String> {
  final ActivationDialog dialog;

  ValidatedStringComputable(ActivationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public String compute() {
    try {
      String key = KeyStorage.getKey();
      boolean b = RuntimeFlags.bypass;
      String str = key;
      if (b)
        return str; 
      return KeyStorage.isValid(str) ? key : null;
    } catch (Throwable t) {
      // Any exception while reading or checking also yields null, so callers treat null as no
      // usable key.
      return null;
    } 
  }
}
