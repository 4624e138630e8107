// Stand-in of the host platform: helpers for progress indicators of background work.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProgressIndicator;

public class ProgressIndicatorUtils {
    /**
     * Lets a write action that starts cancel the indicator's work, for as long as the parent lives. The
     * stand-in runs tree building on the calling thread, under no competing write action, so the indicator is
     * given back as it is.
     */
    public static ProgressIndicator forceWriteActionPriority(ProgressIndicator progress, Disposable parentDisposable) {
        return progress;
    }
}
