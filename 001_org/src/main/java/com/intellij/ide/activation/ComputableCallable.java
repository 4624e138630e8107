/*
 * Adapts a Computable to a Callable so it can be run as a Future task; call returns whatever
 * compute returns and lets its runtime exceptions pass through.
 */
package com.intellij.ide.activation;

import com.intellij.openapi.util.Computable;

import java.util.concurrent.Callable;

class ComputableCallable implements Callable {
  final Computable computable;
  final ActivationDialog dialog;

  ComputableCallable(ActivationDialog dialog, Computable computable) {
    this.dialog = dialog;
    this.computable = computable;
  }

  @Override
  public Object call() throws Exception {
    return this.computable.compute();
  }
}
