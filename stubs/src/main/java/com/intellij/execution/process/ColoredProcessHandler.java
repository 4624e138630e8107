// Stand-in of the host platform: a process handler whose output may hold colour escapes; this stand-in
// passes the text on as it comes.
package com.intellij.execution.process;

import java.nio.charset.Charset;

public class ColoredProcessHandler extends OSProcessHandler {
    public ColoredProcessHandler(Process process, String commandLine, Charset charset) {
        super(process, commandLine, charset);
    }
}
