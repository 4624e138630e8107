/*
 * Defines the service through which the Ruby plugin handles remote interpreters: creating and
 * loading remote SDK data, syncing gems and helpers, and producing runners, system accessors and
 * credential producers. Concrete managers are found through an extension point. `getInstance`
 * picks the first registered one, or falls back to a shared dummy when none is registered.
 * `isRemoteSdk(Sdk)` is the one concrete check, based on the SDK's type and additional data.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.util.Function;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;

import java.util.Arrays;
import java.util.Collection;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public abstract class RubyRemoteInterpreterManager {
  /**
   * Used only to warn when several managers are registered.
   */
  private static final Logger log = Logger.getInstance(RubyRemoteInterpreterManager.class);
  /**
   * Shared instance returned by `getInstance` when no extension provides a manager, so callers
   * always get a non-null manager.
   */
  public static final DummyRubyRemoteInterpreterManager DUMMY_MANAGER = new DummyRubyRemoteInterpreterManager();
  /**
   * Implementations must register under this id to be picked up by `getInstance`.
   */
  private static final ExtensionPointName<RubyRemoteInterpreterManager> extensionPoint = ExtensionPointName.create("org.jetbrains.plugins.ruby.remoteInterpreterManager");

  @Nullable
  public abstract Sdk addRemoteSdk(@Nullable Project project, @NotNull Collection<Sdk> allSdks, @NotNull SdkType[] sdkType);

  @NotNull
  public abstract RubySdkAdditionalData loadRemote(@NotNull String path, @Nullable Sdk parent, @Nullable Element node);

  public abstract boolean isEnabled();

  public abstract boolean isRemoteSdk(@Nullable String homePath);

  /**
   * Final, so every manager classifies an SDK the same way. It returns true only for a non-null
   * SDK of Ruby type whose additional data is `RubyRemoteSdkAdditionalData`. A null SDK or a
   * non-Ruby SDK returns false.
   */
  public final boolean isRemoteSdk(@Nullable Sdk sdk) {
    try {
      if (sdk != null && sdk.getSdkType() instanceof RubySdkType) {
        try {
          if (sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData) {
            return true;
          }
        } finally {
        }

      }
    } finally {
    }
    return false;
  }

  public abstract void updateGemsCopy(@NotNull Sdk sdk, @Nullable Module module);

  public abstract void updateHelpers(@NotNull Sdk sdk);

  @Nullable
  public abstract RemoteSdkCredentialsProducer<RemoteSdkCredentials> getRemoteSdkCredentialsProducer(@NotNull Function<RemoteCredentials, RemoteSdkCredentials> remoteCredentialsToRemoteSdkCredentialsFunction, @NotNull RemoteConnectionCredentialsWrapper wrapper);

  @NotNull
  public abstract Runner getRunner(@NotNull RubyRemoteSdkAdditionalData data, @Nullable Module module);

  @NotNull
  public abstract RubySdkSystemAccessor getRubySdkSystemAccessor(@NotNull RubyRemoteSdkAdditionalData data);

  @NotNull
  public static RubyRemoteInterpreterManager getInstance() {
    // Extensions are queried on every call; nothing is cached here.
    RubyRemoteInterpreterManager[] managers = extensionPoint.getExtensions();
    try {
      if (managers.length == 0) {
        return DUMMY_MANAGER;
      }
    } finally {
    }

    try {
      // Several registrations are not an error: a warning lists them all and the first one is
      // still used.
      if (managers.length > 1) {
        log.warn("Too many ruby managers registered (" + Arrays.asList(managers) + ")");
      }
    } finally {
    }

    // The first extension wins, so which manager is active depends on the order of the extension
    // array.
    return managers[0];
  }
}
