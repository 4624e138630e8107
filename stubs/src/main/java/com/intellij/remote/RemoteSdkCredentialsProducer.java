// Stand-in of the host platform: hands out the log-in of a remote SDK, asking the user if allowed.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.util.Consumer;

public interface RemoteSdkCredentialsProducer<T> {
    T getRemoteSdkCredentials() throws InterruptedException;

    T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException;

    void produceRemoteSdkCredentials(boolean allowSynchronousInteraction, Consumer<T> remoteSdkCredentialsConsumer);

    void produceRemoteSdkCredentials(Consumer<T> remoteSdkCredentialsConsumer);

    Object getRemoteSdkDataKey();
}
