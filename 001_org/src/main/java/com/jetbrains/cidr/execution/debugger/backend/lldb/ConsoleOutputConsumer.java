/*
 * Forwards the stdout and stderr text of an LLDB console command reply to the driver's output
 * handler, so both end up in one stream.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.util.Consumer;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;

class ConsoleOutputConsumer implements Consumer<Protocol.HandleConsoleCommand_Res> {
    ConsoleOutputConsumer(LLDBDriver driver) {
        this.driver = driver;
    }

    private final LLDBDriver driver;

    @Override
    public void consume(Protocol.HandleConsoleCommand_Res handleConsoleCommand_res) {
        // Stdout is handled first, so its text always comes before stderr from the same reply. A
        // reply with neither field passes nothing on.
        if (handleConsoleCommand_res.hasOut()) {
            driver.handleGDBOutput(handleConsoleCommand_res.getOut());
        }

        if (handleConsoleCommand_res.hasErr()) {
            driver.handleGDBOutput(handleConsoleCommand_res.getErr());
        }
    }
}
