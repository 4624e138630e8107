/*
 * Stands in for remote interpreter support when nothing can reach remote hosts. isEnabled is
 * false, adding an SDK yields null, the gems and helpers updates do nothing, and asking for a
 * runner or a system accessor throws IllegalStateException. Remote SDKs are still told apart by
 * the start of their home path, and their saved data is still loaded through
 * RubyRemoteSdkAdditionalData.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.util.Function;

import java.util.Collection;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

/**
 * Stands for remote interpreter support while the plug-in that reaches remote hosts is missing: remote SDKs
 * are recognised by their interpreter's URL and their settings kept, but none can be added or run.
 */
public class DummyRubyRemoteInterpreterManager extends RubyRemoteInterpreterManager {
  @NonNls private static final String[] REMOTE_PREFIXES = {"ssh://", "vagrant://", "sftp://", "docker://"};

  @Nullable
  @Override
  public Sdk addRemoteSdk(@Nullable final Project project, @NotNull final Collection<Sdk> allSdks, @NotNull final SdkType[] sdkType) {
    // No SDK is ever created, whatever SDKs already exist, so callers must handle null.
    return null;
  }

  @NotNull
  @Override
  public RubySdkAdditionalData loadRemote(@NotNull final String path, @Nullable final Sdk parent, @Nullable final Element node) {
    // Loading still works, so a remote SDK's data can be read even though it can't be run.
    return RubyRemoteSdkAdditionalData.loadRemote(path, parent, node);
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean isRemoteSdk(@Nullable final String homePath) {
    // A null home path is treated as local.
    if (homePath == null) return false;
    for (String prefix : REMOTE_PREFIXES) {
      if (homePath.startsWith(prefix)) return true;
    }
    return false;
  }

  @Override
  public void updateGemsCopy(@NotNull final Sdk sdk, @Nullable final Module module) {
  }

  @Override
  public void updateHelpers(@NotNull final Sdk sdk) {
  }

  @Nullable
  @Override
  public RemoteSdkCredentialsProducer<RemoteSdkCredentials> getRemoteSdkCredentialsProducer(
    @NotNull final Function<RemoteCredentials, RemoteSdkCredentials> remoteCredentialsToRemoteSdkCredentialsFunction,
    @NotNull final RemoteConnectionCredentialsWrapper wrapper) {
    // No credentials producer is offered; callers get null.
    return null;
  }

  @NotNull
  @Override
  public Runner getRunner(@NotNull final RubyRemoteSdkAdditionalData data, @Nullable final Module module) {
    // Fails instead of returning a runner, naming the interpreter path in the message.
    throw new IllegalStateException("Remote interpreter " + data.getInterpreterPath() + " can't be run: remote hosts access is missing");
  }

  @NotNull
  @Override
  public RubySdkSystemAccessor getRubySdkSystemAccessor(@NotNull final RubyRemoteSdkAdditionalData data) {
    throw new IllegalStateException("Remote interpreter " + data.getInterpreterPath() + " can't be reached: remote hosts access is missing");
  }
}
