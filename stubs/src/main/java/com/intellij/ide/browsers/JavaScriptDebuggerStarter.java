// Stand-in of the host platform: starts the JavaScript debugger on a page of a run. The debugger is not part of
// this host, so none is started and the caller opens the page itself.
package com.intellij.ide.browsers;

import com.intellij.execution.configurations.RunConfiguration;

public interface JavaScriptDebuggerStarter {
    class Util {
        /** Whether a JavaScript debugger was started on the url for the run. */
        public static boolean start(RunConfiguration configuration, String url) {
            return false;
        }
    }
}
