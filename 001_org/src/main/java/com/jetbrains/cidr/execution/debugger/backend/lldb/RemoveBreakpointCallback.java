/*
 * Handles the reply to a breakpoint removal request by logging the backend's error message when
 * the common response is not valid.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.util.Consumer;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;

class RemoveBreakpointCallback implements Consumer<Protocol.RemoveBreakpoint_Res> {
    private final LLDBDriver driver;

    RemoveBreakpointCallback(LLDBDriver lldbDriver) {
        this.driver = lldbDriver;
    }

    @Override
    public void consume(Protocol.RemoveBreakpoint_Res removeBreakpoint_res) {
        // A valid reply needs no action. A failure is only logged: nothing is retried or reported
        // back to the caller.
        if (!removeBreakpoint_res.getCommonResponse().getIsValid()) {
            CidrDebuggerLog.LOG.error("Couldn't remove breakpoint. error: " + removeBreakpoint_res.getCommonResponse().getErrorMessage());
        }
    }
}
