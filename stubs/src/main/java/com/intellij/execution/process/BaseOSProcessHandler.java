// Stand-in of the host platform: handles an operating system process, reading its output on pooled
// threads and telling listeners when it ends.
package com.intellij.execution.process;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

public class BaseOSProcessHandler extends ProcessHandler {
    protected final Process myProcess;
    protected final String myCommandLine;
    protected final Charset myCharset;

    public BaseOSProcessHandler(Process process, String commandLine, Charset charset) {
        myProcess = process;
        myCommandLine = commandLine;
        // No charset means the platform's default one.
        myCharset = charset != null ? charset : Charset.defaultCharset();
    }

    public Process getProcess() {
        return myProcess;
    }

    public String getCommandLine() {
        return myCommandLine;
    }

    public Charset getCharset() {
        return myCharset;
    }

    @Override
    public void startNotify() {
        super.startNotify();
        CountDownLatch outputRead = new CountDownLatch(2);
        execute(() -> read(myProcess.getInputStream(), ProcessOutputTypes.STDOUT, outputRead));
        execute(() -> read(myProcess.getErrorStream(), ProcessOutputTypes.STDERR, outputRead));
        execute(() -> {
            try {
                int exitCode = myProcess.waitFor();
                outputRead.await();
                notifyProcessTerminated(exitCode);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private static void execute(Runnable task) {
        if (ApplicationManager.getApplication() != null && !ApplicationManager.getApplication().isDisposed()) {
            ApplicationManager.getApplication().executeOnPooledThread(task);
        }
        else {
            Thread thread = new Thread(task, "process reader");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void read(InputStream stream, Key outputType, CountDownLatch done) {
        try (Reader reader = new InputStreamReader(stream, myCharset)) {
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) > 0) notifyTextAvailable(new String(buffer, 0, n), outputType);
        }
        catch (IOException ignored) {
        }
        finally {
            done.countDown();
        }
    }

    @Override
    protected void destroyProcessImpl() {
        myProcess.destroy();
    }

    @Override
    protected void detachProcessImpl() {
        notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
        return false;
    }

    @Override
    public OutputStream getProcessInput() {
        return myProcess.getOutputStream();
    }
}
