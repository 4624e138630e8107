/*
 * Third step of the setup chain. After the filtering policy reply passes its check, it either
 * imports the STL formatter script or goes straight to marking the transport ready.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.util.Consumer;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;

class ValuesFilteringPolicyCallback extends LLDBDriver.ThrowIfNotValid<Protocol.ValuesFilteringPolicy_Res> {
    final ValuesFilteringEnabledCallback outer;

    ValuesFilteringPolicyCallback(ValuesFilteringEnabledCallback valuesFilteringEnabledCallback, String error) {
        super(error);
        this.outer = valuesFilteringEnabledCallback;
    }

    @Override
    public void consume(Protocol.ValuesFilteringPolicy_Res valuesFilteringPolicy_res) {
        super.consume(valuesFilteringPolicy_res);
        // Both branches end in this same completion, so the transport becomes ready whether or not
        // the formatters are loaded.
        final Consumer completion = new StlRenderersCompletion(this);
        // Only an explicit Boolean.TRUE in the launch parameters enables the import; an unset key
        // (null) or false skips it. The driver is reached through two outer links.
        if (outer.outer.driver.myParameters.getUserData(LLDBDriver.ENABLE_STL_RENDERERS) == Boolean.TRUE) {
            outer.outer.driver.myTransport.sendMessage(
                ProtobufMessageFactory.handleConsoleCommand(-1, -1, "script import lldb_formatters.jetbrains_stl_formatters"),
                Protocol.HandleConsoleCommand_Res.class,
                new StlRenderersImportCallback(this, completion));
        }
        else {
            // Skipping the import also skips the debug log setup done in the import callback.
            completion.consume(null);
        }
    }
}
