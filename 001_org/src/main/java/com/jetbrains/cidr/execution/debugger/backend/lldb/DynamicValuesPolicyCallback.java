/*
 * First step of the callback chain that configures the LLDB session. Each step checks its reply,
 * sends the next command, and passes itself to the next callback, which reaches the driver through
 * it.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;

class DynamicValuesPolicyCallback extends LLDBDriver.ThrowIfNotValid<Protocol.DynamicValuesPolicy_Res> {
    final LLDBDriver driver;

    DynamicValuesPolicyCallback(LLDBDriver lldbDriver, String error) {
        super(error);
        this.driver = lldbDriver;
    }

    @Override
    public void consume(Protocol.DynamicValuesPolicy_Res dynamicValuesPolicy_res) {
        // The base check runs before anything is sent, so the chain moves on only if that check
        // returns normally.
        super.consume(dynamicValuesPolicy_res);
        driver.myTransport.sendMessage(ProtobufMessageFactory.handleConsoleCommand(
                -1, -1, "settings set target.prefer-dynamic-value no-dynamic-values"),
                Protocol.HandleConsoleCommand_Res.class, new ValuesFilteringEnabledCallback(this, "couldn't set dynamic values policy"));
    }
}
