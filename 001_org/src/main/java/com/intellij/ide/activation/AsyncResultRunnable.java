/*
 * Runs on the Swing thread once a background task has ended. It can stop the dialog's loading
 * decoration and refresh the dialog, then hand the result to the owner's callback. The finally
 * block clears the shared in-progress flag on every path, including when the callback throws.
 */
package com.intellij.ide.activation;

class AsyncResultRunnable implements Runnable {
  final Object asyncResult;
  final TimeoutTaskRunnable owner;

  AsyncResultRunnable(TimeoutTaskRunnable owner, Object asyncResult) {
    this.owner = owner;
    this.asyncResult = asyncResult;
  }

  @Override
  public void run() {
    TimeoutTaskRunnable tt;
    boolean b = RuntimeFlags.bypass;
    try {
      boolean flag = this.owner.useDecorator;
      if (!b) {
        if (flag) {
          this.owner.dialog.loadingPanel.stopLoading();
          this.owner.dialog.trackScrollPane(true);
          this.owner.dialog.refresh();
        } 
        tt = this.owner;
        if (b)
          return; 
        // From here the flag means cancellation, so a cancelled dialog gets no callback, not even
        // with a null result.
        flag = tt.dialog.cancelled;
      } 
      if (!flag)
        this.owner.edtRunnable.run(this.asyncResult); 
    } finally {
      // the task is finished whether or not the result was delivered
      this.owner.inProgressFlag.set(false);
    } 
  }
}
