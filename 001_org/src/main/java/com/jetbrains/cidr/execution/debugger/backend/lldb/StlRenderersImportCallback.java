/*
 * Runs after the STL formatter import command replies. When debug logging is on, it turns on
 * LLDB's own log before handing control to the completion step.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.openapi.application.PathManager;
import com.intellij.util.Consumer;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;

class StlRenderersImportCallback implements Consumer<Protocol.HandleConsoleCommand_Res> {
    private final ValuesFilteringPolicyCallback outer;
    private final Consumer completion;

    StlRenderersImportCallback(ValuesFilteringPolicyCallback valuesFilteringPolicyCallback, Consumer completion) {
        this.outer = valuesFilteringPolicyCallback;
        this.completion = completion;
    }

    @Override
    public void consume(Protocol.HandleConsoleCommand_Res res) {
        // The import reply is not inspected, so setup continues even if the import failed.
        if (CidrDebuggerLog.LOG.isDebugEnabled()) {
            // The LLDB log file goes in the IDE log directory under the name lldb.log and is
            // passed to LLDB's log enable command.
            String path = PathManager.getLogPath() + "/lldb.log";
            outer.outer.outer.driver.myTransport.sendMessage(
                ProtobufMessageFactory.handleConsoleCommand(-1, -1, "log enable -f " + path + " lldb default"),
                Protocol.HandleConsoleCommand_Res.class, completion);
        }
        else {
            // Without debug logging no command is sent, and the completion runs at once with null,
            // which it ignores.
            completion.consume(null);
        }
    }
}
