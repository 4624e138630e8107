/*
 * Final step of the session setup chain, which marks the driver's transport as ready once the
 * earlier commands are done.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.util.Consumer;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;

class StlRenderersCompletion implements Consumer<Protocol.HandleConsoleCommand_Res> {
    StlRenderersCompletion(ValuesFilteringPolicyCallback valuesFilteringPolicyCallback) {
        this.outer = valuesFilteringPolicyCallback;
    }

    private final ValuesFilteringPolicyCallback outer;

    @Override
    public void consume(Protocol.HandleConsoleCommand_Res handleConsoleCommand_res) {
        // The reply is ignored, so callers may pass null. The driver is reached through three
        // outer links back to the first step.
        outer.outer.outer.driver.myReadyTransport.set(outer.outer.outer.driver.myTransport);
    }
}
