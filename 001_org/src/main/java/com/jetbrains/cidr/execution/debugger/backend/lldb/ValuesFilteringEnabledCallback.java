/*
 * Second step of the setup chain. Once the dynamic-values setting command passes its check, it
 * sends the user's values filter preference and hands the reply to the next step.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.jetbrains.cidr.execution.debugger.CidrDebuggerSettings;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;

class ValuesFilteringEnabledCallback extends LLDBDriver.ThrowIfNotValid<Protocol.HandleConsoleCommand_Res> {
    final DynamicValuesPolicyCallback outer;

    ValuesFilteringEnabledCallback(DynamicValuesPolicyCallback dynamicValuesPolicyCallback, String error) {
        super(error);
        this.outer = dynamicValuesPolicyCallback;
    }

    @Override
    public void consume(Protocol.HandleConsoleCommand_Res handleConsoleCommand_res) {
        // Runs the base validity check on the console command reply first, using the error text
        // given by the previous step.
        super.consume(handleConsoleCommand_res);
        // The filter flag is read from the global debugger settings when this reply arrives, not
        // when the chain starts.
        outer.driver.myTransport.sendMessage(ProtobufMessageFactory.setValuesFilteringEnabled(
                CidrDebuggerSettings.getInstance().VALUES_FILTER_ENABLED), Protocol.ValuesFilteringPolicy_Res.class, new ValuesFilteringPolicyCallback(this, "couldn't set values filtering policy"));
    }
}
