// Stand-in of the host platform: a progress indicator shown in the status bar; the stand-in keeps its text and
// fraction only.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicatorBase;

public class StatusBarProgress extends ProgressIndicatorBase {
}
