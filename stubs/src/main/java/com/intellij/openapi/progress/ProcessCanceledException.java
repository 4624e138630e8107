// Stand-in of the host platform: thrown when the user cancels a running task.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
