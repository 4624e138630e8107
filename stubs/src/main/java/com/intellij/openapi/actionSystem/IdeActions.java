// Stand-in of the host platform: the ids of the platform's own actions.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
    String ACTION_STOP_PROGRAM = "Stop";
}
