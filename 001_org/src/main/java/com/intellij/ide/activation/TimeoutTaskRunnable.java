/*
 * Waits on a background task for up to a timeout in milliseconds, then posts the outcome to the
 * Swing thread as an AsyncResultRunnable. Because get blocks for up to the timeout, running this
 * on the event thread would freeze the UI.
 */
package com.intellij.ide.activation;

import com.intellij.util.ParameterizedRunnable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

class TimeoutTaskRunnable implements Runnable {
  final long timeout;
  final ParameterizedRunnable edtRunnable;
  final boolean useDecorator;
  final AtomicBoolean inProgressFlag;
  final Future task;
  final ActivationDialog dialog;

  TimeoutTaskRunnable(ActivationDialog dialog, Future task, long timeout, boolean useDecorator, ParameterizedRunnable edtRunnable, AtomicBoolean inProgressFlag) {
    this.dialog = dialog;
    this.task = task;
    this.timeout = timeout;
    this.useDecorator = useDecorator;
    this.edtRunnable = edtRunnable;
    this.inProgressFlag = inProgressFlag;
  }

  @Override
  public void run() {
    Object asyncValue = null;
    try {
      // For example, with a timeout of 5000 the wait ends after five seconds with a
      // TimeoutException, which the last catch absorbs.
      asyncValue = this.task.get(this.timeout, TimeUnit.MILLISECONDS);
    } catch (ExecutionException failure) {
      // the licence client failed (the network): the error dialog suggests the proxy settings
      SwingUtilities.invokeLater(new ErrorDialogRunnable(this.dialog, failure.getCause().getMessage(), ActivationDialog.message("activation.network.failed"), true));
    } catch (Throwable throwable) {
      // a failed or timed out task hands over a null result
    } 
    // Posted after every outcome so the in-progress flag is always cleared. invokeLater keeps FIFO
    // order, so any queued error dialog runs before this null result.
    SwingUtilities.invokeLater(new AsyncResultRunnable(this, asyncValue));
  }
}
