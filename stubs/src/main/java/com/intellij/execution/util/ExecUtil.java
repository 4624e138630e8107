// Stand-in of the host platform: process helpers.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ExecUtil {
    /** Quotes an argument for a Unix shell, unless it is made only of safe characters. */
    public static String escapeUnixShellArgument(String argument) {
        if (!argument.isEmpty() && argument.matches("[\\w@%+=:,./-]+")) return argument;
        return "'" + argument.replace("'", "'\"'\"'") + "'";
    }

    /** Writes an executable script to a new temporary file. */
    public static File createTempExecutableScript(String prefix, String suffix, String content) throws IOException {
        File file = File.createTempFile(prefix, suffix);
        file.deleteOnExit();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        if (!file.setExecutable(true, true)) throw new IOException("Cannot make " + file + " executable");
        return file;
    }

    /** Runs the command line as the super user, through sudo asking for the password with the prompt. */
    public static Process sudo(GeneralCommandLine commandLine, String prompt) throws ExecutionException, IOException {
        List<String> command = new ArrayList<>();
        command.add("sudo");
        command.add("-p");
        command.add(prompt);
        command.addAll(commandLine.getCommands());
        GeneralCommandLine sudo = new GeneralCommandLine(command);
        sudo.setWorkDirectory(commandLine.getWorkDirectory());
        sudo.getEnvironment().putAll(commandLine.getEnvironment());
        return sudo.createProcess();
    }
}
