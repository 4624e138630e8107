// Stand-in of the host platform: a command line (program, parameters, working folder, environment) that
// starts a real process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
    private String myExePath;
    private File myWorkDirectory;
    private final ParametersList myParameters = new ParametersList();
    private final Map<String, String> myEnvironment = new LinkedHashMap<>();
    private boolean myPassParentEnvironment = true;
    /**
     * Defaults to UTF-8 in this stub, while the platform's GeneralCommandLine starts with the
     * system's default charset.
     */
    private Charset myCharset = StandardCharsets.UTF_8;
    private boolean myRedirectErrorStream;

    public GeneralCommandLine() {
    }

    public GeneralCommandLine(String... command) {
        this(java.util.Arrays.asList(command));
    }

    public GeneralCommandLine(List<String> command) {
        if (!command.isEmpty()) {
            myExePath = command.get(0);
            myParameters.addAll(command.subList(1, command.size()));
        }
    }

    public String getExePath() {
        return myExePath;
    }

    public void setExePath(String exePath) {
        myExePath = exePath;
    }

    public File getWorkDirectory() {
        return myWorkDirectory;
    }

    public void setWorkDirectory(String path) {
        myWorkDirectory = path == null ? null : new File(path);
    }

    public void setWorkDirectory(File directory) {
        myWorkDirectory = directory;
    }

    public ParametersList getParametersList() {
        return myParameters;
    }

    public void addParameter(String parameter) {
        myParameters.add(parameter);
    }

    public void addParameters(String... parameters) {
        myParameters.addAll(parameters);
    }

    public void addParameters(List<String> parameters) {
        myParameters.addAll(parameters);
    }

    public Map<String, String> getEnvironment() {
        return myEnvironment;
    }

    public boolean isPassParentEnvironment() {
        return myPassParentEnvironment;
    }

    public void setPassParentEnvironment(boolean passParentEnvironment) {
        myPassParentEnvironment = passParentEnvironment;
    }

    public Charset getCharset() {
        return myCharset;
    }

    public void setCharset(Charset charset) {
        myCharset = charset;
    }

    /** Whether the process's error output joins its standard output. */
    public void setRedirectErrorStream(boolean redirectErrorStream) {
        myRedirectErrorStream = redirectErrorStream;
    }

    public List<String> getCommands() {
        List<String> commands = new ArrayList<>();
        commands.add(myExePath);
        commands.addAll(myParameters.getList());
        return commands;
    }

    /** The command line as one string, parameters holding spaces quoted. */
    public String getCommandLineString() {
        StringBuilder builder = new StringBuilder();
        for (String part : getCommands()) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(part.contains(" ") ? '"' + part + '"' : part);
        }
        return builder.toString();
    }

    public Process createProcess() throws ExecutionException {
        if (myExePath == null) throw new ExecutionException("Cannot run program: no executable given");
        if (myWorkDirectory != null && !myWorkDirectory.isDirectory()) {
            throw new ExecutionException("Cannot start process, the working directory '" + myWorkDirectory + "' does not exist");
        }
        ProcessBuilder builder = new ProcessBuilder(getCommands());
        if (myWorkDirectory != null) builder.directory(myWorkDirectory);
        builder.redirectErrorStream(myRedirectErrorStream);
        if (!myPassParentEnvironment) builder.environment().clear();
        builder.environment().putAll(myEnvironment);
        try {
            return builder.start();
        }
        catch (IOException e) {
            throw new ExecutionException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return getCommandLineString();
    }

    public GeneralCommandLine withEnvironment(String key, String value) {
        getEnvironment().put(key, value);
        return this;
    }

    public GeneralCommandLine withExePath(String exePath) {
        setExePath(exePath);
        return this;
    }

    private final java.util.Map<com.intellij.openapi.util.Key<?>, Object> myUserData = new java.util.HashMap<>();

    /** Data other parts keep on the command line. */
    @SuppressWarnings("unchecked")
    public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
        return (T) myUserData.get(key);
    }

    public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
        if (value == null) myUserData.remove(key);
        else myUserData.put(key, value);
    }
}
