/*
 * Holds the Ruby SDK settings for an interpreter reached over a remote connection (ssh, vagrant,
 * sftp deployment or docker), kept in three pieces of state: a connection credentials wrapper, a
 * remote SDK properties holder for the interpreter path, helpers path, remote roots and flags, and
 * a gems path-mapping set. Most interface methods hand off to the properties holder. Credential
 * requests go through a producer fetched from RubyRemoteInterpreterManager, which turns the stored
 * connection into RemoteSdkCredentials through createRemoteSdkCredentials. loadRemote rebuilds an
 * instance from a saved XML element, migrates older saves and picks a credentials type from the
 * interpreter path's scheme; save writes all of it back.
 */
package org.jetbrains.plugins.ruby.remote;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.DockerCredentialsHolder;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkConnectionAcceptor;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsBuilder;
import com.intellij.remote.RemoteSdkCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.RemoteSdkPropertiesHolder;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.rvm.RvmSettings;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public final class RubyRemoteSdkAdditionalData extends RubySdkAdditionalData implements RemoteSdkAdditionalData<RemoteSdkCredentials> {

  private static final Logger LOG = Logger.getInstance(RubyRemoteSdkAdditionalData.class);

  /**
   * Written into every save; updateOldDataIfNeeded compares the stored value with this one, and a
   * save without the attribute counts as version 0.
   */
  private static final int CURRENT_DATA_VERSION = 2;

  @NonNls
  private static final String DATA_VERSION_KEY = "DATA-VERSION";

  @NonNls
  private static final String HELPERS_DIR_NAME = ".rubymine_helpers";

  private RemoteConnectionCredentialsWrapper myConnectionCredentials = new RemoteConnectionCredentialsWrapper();

  private RemoteSdkPropertiesHolder mySdkProperties = new RemoteSdkPropertiesHolder(HELPERS_DIR_NAME);

  /**
   * Never null: setGemsMappings always installs a fresh object, and getGemsMappings hands out a
   * copy, while getPathMappings returns this live instance.
   */
  @NotNull
  private PathMappingSettings myGemsMappings = new PathMappingSettings();


  /**
   * Creates additional data for the interpreter at the given path.
   *
   * @param path to ruby interpreter
   */
  public RubyRemoteSdkAdditionalData(@NotNull final String path) {
    // Only the interpreter path is set here; credentials stay unset until one of the
    // set...ConnectionType or setSshCredentials methods is called, as loadRemote does.
    super();
    setInterpreterPath(path);
  }

  @Override
  public String getInterpreterPath() {
    return mySdkProperties.getInterpreterPath();
  }

  @Override
  @NotNull
  public String getInterpreterPath(@NotNull Sdk sdk) {
    // The SDK must carry additional data equal to this object, so a caller can't read the path
    // through an unrelated SDK.
    if (!this.equals(sdk.getSdkAdditionalData())) {
      throw new IllegalArgumentException("Wrong sdk - " + sdk);
    }
    return getInterpreterPath();
  }

  @Override
  public void setInterpreterPath(String interpreterPath) {
    mySdkProperties.setInterpreterPath(interpreterPath);
  }

  @Override
  public void setSdkId(String sdkHome) {
    mySdkProperties.setSdkId(sdkHome);
  }

  @Override
  public String getSdkId() {
    // The id is the wrapper's id followed directly by the interpreter path, with no separator; for
    // a wrapper id A and path /usr/bin/ruby the result is A/usr/bin/ruby. The value given to
    // setSdkId does not take part.
    return constructSdkID(myConnectionCredentials, mySdkProperties);
  }

  @Override
  public String getHelpersPath() {
    return mySdkProperties.getHelpersPath();
  }

  @Override
  public String getDefaultHelpersName() {
    return mySdkProperties.getDefaultHelpersName();
  }

  @Override
  public void setHelpersPath(final String helpersPath) {
    mySdkProperties.setHelpersPath(helpersPath);
  }

  @Override
  public void addRemoteRoot(final String remoteRoot) {
    mySdkProperties.addRemoteRoot(remoteRoot);
  }

  @Override
  public void clearRemoteRoots() {
    mySdkProperties.clearRemoteRoots();
  }

  @Override
  public List<String> getRemoteRoots() {
    return mySdkProperties.getRemoteRoots();
  }

  @Override
  public void setRemoteRoots(List<String> remoteRoots) {
    mySdkProperties.setRemoteRoots(remoteRoots);
  }

  @Override
  @NotNull
  public PathMappingSettings getPathMappings() {
    return myGemsMappings;
  }

  @Override
  public void setPathMappings(@Nullable final PathMappingSettings mappings) {
    setGemsMappings(mappings);
  }


  /**
   * A null argument leaves an empty mapping set. The entries go into a new container, so adding or
   * removing mappings on the argument later doesn't change this object's list.
   */
  public void setGemsMappings(@Nullable PathMappingSettings mappings) {
    myGemsMappings = new PathMappingSettings();
    if (mappings != null) myGemsMappings.addAll(mappings);
  }

  @NotNull
  public PathMappingSettings getGemsMappings() {
    // Returns a new container so callers such as updateOldDataIfNeeded can add mappings freely and
    // must call setGemsMappings to apply them.
    PathMappingSettings result = new PathMappingSettings();
    result.addAll(myGemsMappings);
    return result;
  }

  @Override
  public boolean isHelpersVersionChecked() {
    return mySdkProperties.isHelpersVersionChecked();
  }

  @Override
  public void setHelpersVersionChecked(boolean helpersVersionChecked) {
    mySdkProperties.setHelpersVersionChecked(helpersVersionChecked);
  }

  @Override
  public boolean isInitialized() {
    return mySdkProperties.isInitialized();
  }

  @Override
  public void setInitialized(boolean initialized) {
    mySdkProperties.setInitialized(initialized);
  }

  @Override
  public boolean isValid() {
    return mySdkProperties.isValid();
  }

  @Override
  public void setValid(boolean valid) {
    mySdkProperties.setValid(valid);
  }

  @Override
  public void save(@NotNull Element rootElement) {
    super.save(rootElement);
    // The version attribute lets a later loadRemote skip migration for data saved at the current
    // version.
    rootElement.setAttribute(DATA_VERSION_KEY, Integer.toString(CURRENT_DATA_VERSION));

    myConnectionCredentials.save(rootElement);
    mySdkProperties.save(rootElement);
    PathMappingSettings.writeExternal(rootElement, getGemsMappings());
  }

  @Override
  public void completeInitialization() {
    // todo do we really need this method?
    String gemsetName = getRVMGemsetName();
    // The gemset name and RVM flag are captured before load and restored after it, so whatever
    // load leaves in those two fields is replaced by the values held before the call.
    boolean rvmSdk = isRVMSdk();
    load(this, getInterpreterPath(), null, null);
    setRVMGemsetName(gemsetName);
    setRVMSdk(rvmSdk);
  }

  @Nullable
  @Override
  protected String getBinPath(@NotNull final String remotePath) {
    // Remote paths always use '/' as the separator, so the bin directory is everything before the
    // last slash; /usr/local/bin/ruby gives /usr/local/bin and /ruby gives an empty string. A path
    // with no slash falls back to the superclass.
    int index = remotePath.lastIndexOf("/");
    if (index >= 0) {
      return remotePath.substring(0, index);
    }
    return super.getBinPath(remotePath);
  }

  @NotNull
  public static RubyRemoteSdkAdditionalData loadRemote(@NotNull final String interpreterPath,
                                                       @Nullable final Sdk sdk,
                                                       @Nullable final Element rootElement) {
    RubyRemoteSdkAdditionalData data = new RubyRemoteSdkAdditionalData(interpreterPath);
    if (rootElement != null) {
      // Properties and gem mappings are read first so the base load and the migration below see
      // the saved interpreter data and mappings.
      data.mySdkProperties.load(rootElement);
      data.setGemsMappings(PathMappingSettings.readExternal(rootElement));
    }
    else {
      // With no element the result carries only the interpreter path: no mappings, no migration
      // and no connection credentials. The Throwable is logged only to record the caller's stack.
      LOG.warn("no additional data for remote sdk provided", new Throwable());
    }
    load(data, interpreterPath, sdk, rootElement);

    updateOldDataIfNeeded(rootElement, data);

    if (rootElement != null) {
      // The scheme prefix of the interpreter path chooses which credentials holder reads the
      // element. A path matching none of the four prefixes leaves the connection unset.
      if (interpreterPath.startsWith("ssh://")) {
        RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
        credentials.load(rootElement);
        data.setSshCredentials(credentials);
      }
      else if (interpreterPath.startsWith("vagrant://")) {
        final VagrantBasedCredentialsHolder credentials = new VagrantBasedCredentialsHolder();
        credentials.load(rootElement);
        data.setVagrantConnectionType(credentials);
      }
      else if (interpreterPath.startsWith("sftp://")) {
        final WebDeploymentCredentialsHolder credentials = new WebDeploymentCredentialsHolder();
        credentials.load(rootElement);
        data.setDeploymentConnectionType(credentials);
      }
      else if (interpreterPath.startsWith("docker://")) {
        final DockerCredentialsHolder credentials = new DockerCredentialsHolder();
        credentials.load(rootElement);
        data.setDockerConnectionType(credentials);
      }
      // Properties are read a second time so the values stored in the element are applied last,
      // after the base load and migration.
      data.mySdkProperties.load(rootElement);
    }

    return data;
  }

  /**
   * Migrates data saved by older versions.
   * 0 (implied): no version info in config; bundler mappings are added for the gems roots.
   */
  private static void updateOldDataIfNeeded(@Nullable final Element rootElement, @NotNull RubyRemoteSdkAdditionalData data) {
    if (rootElement == null) {
      return;
    }

    // A missing attribute reads as "0"; a value that isn't an integer throws
    // NumberFormatException. A saved version of 1 matches neither branch, so nothing is changed.
    final int savedDataVersion = Integer.parseInt(rootElement.getAttributeValue(DATA_VERSION_KEY, "0"));
    if (savedDataVersion == CURRENT_DATA_VERSION) {
      return;
    }

    if (savedDataVersion < 1) {
      PathMappingSettings mappings = data.getGemsMappings();

      // find paths for bundler
      Set<Pair<String,String>>
        allBundlers = Sets.newHashSet();

      for (final PathMappingSettings.PathMapping mapping : mappings.getPathMappings()) {
        // For each local gems root, a bundler root is derived next to it on both sides. For
        // example, local /home/u/.gem/ruby/2.0/gems mapped to remote /var/lib/gems/2.0/gems gives
        // the pair (/home/u/.gem/ruby/2.0/bundler, /var/lib/gems/2.0/bundler). The set drops
        // duplicate pairs.
        if (mapping.getLocalRoot().endsWith("gems")) {
          File gemsParent = FileUtil.getParentFile(new File(mapping.getLocalRoot()));
          assert gemsParent != null;
          File localBundlerParent = new File(gemsParent, "bundler");
          String localBundler = localBundlerParent.getAbsolutePath();
          RemoteFile remoteBundler = RemoteFile.createRemoteFile(getRemoteParent(mapping.getRemoteRoot()), "bundler");
          String remoteBundlerParent = remoteBundler.getPath();
          allBundlers.add(Pair.create(localBundler, remoteBundlerParent));
        }
      }

      List<String> myGemsRootUrls = Lists.newArrayList(data.getGemsRootUrls());
      for (Pair<String, String> bundler : allBundlers) {
        // A bundler root already covered by an existing mapping is skipped; otherwise its gems
        // folder becomes an extra gems root URL and its local path is mapped to the remote bundler
        // path.
        if (!mappings.canReplaceLocal(bundler.first)) {
          myGemsRootUrls.add(VirtualFileUtil.constructLocalUrl(bundler.first + "/gems"));
          mappings.addMapping(bundler.first, bundler.second);
        }
      }

      // Both the mappings and the root URLs were changed on copies, so they must be written back
      // here for the migration to take effect.
      data.setGemsMappings(mappings);
      data.setGemsRootUrls(myGemsRootUrls);
    }
  }

  @NotNull
  private static String getRemoteParent(@NotNull String remotePath) {
    int slashIndex = remotePath.lastIndexOf('/');
    // The slash must sit after the first character; /opt/gems gives /opt, while /gems or a path
    // with no slash fails the assertion when assertions are on.
    assert slashIndex > 0;
    return remotePath.substring(0, slashIndex);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    try {
      final RubyRemoteSdkAdditionalData cloned = (RubyRemoteSdkAdditionalData)super.clone();
      assert cloned != null;
      // super.clone shares field references, so the clone gets its own properties holder and
      // credentials wrapper and does not change the original through them.
      cloned.mySdkProperties = new RemoteSdkPropertiesHolder(HELPERS_DIR_NAME);
      mySdkProperties.copyTo(cloned.mySdkProperties);
      cloned.myConnectionCredentials = new RemoteConnectionCredentialsWrapper();
      // Each callback puts the original's current credentials into the clone's new wrapper; the
      // credential holder objects are passed as they are, not copied.
      switchOnConnectionType(new RemoteSdkConnectionAcceptor() {
        @Override
        public void ssh(@NotNull RemoteCredentialsHolder cred) {
          cloned.setSshCredentials(cred);
        }

        @Override
        public void vagrant(@NotNull VagrantBasedCredentialsHolder cred) {
          cloned.setVagrantConnectionType(cred);
        }

        @Override
        public void deployment(@NotNull WebDeploymentCredentialsHolder cred) {
          cloned.setDeploymentConnectionType(cred);
        }

        @Override
        public void docker(@NotNull DockerCredentialsHolder cred) {
          cloned.setDockerConnectionType(cred);
        }
      });
      // copyTo then sets the interpreter path, flags, remote roots and a fresh copy of the gem
      // mappings on the clone.
      copyTo(cloned);
      return cloned;
    }
    catch (CloneNotSupportedException e) {
      // When the superclass refuses to clone, the method returns null instead of throwing.
      return null;
    }
  }

  /**
   * Connection credentials are not copied here; clone handles them separately before calling this.
   */
  public void copyTo(@NotNull RubyRemoteSdkAdditionalData copy) {
    copy.setInterpreterPath(getInterpreterPath());
    copy.setHelpersVersionChecked(isHelpersVersionChecked());
    copy.setRemoteRoots(getRemoteRoots());
    copy.setGemsMappings(getGemsMappings());
    copy.setInitialized(isInitialized());
    copy.setValid(isValid());
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("RubyRemoteSdkAdditionalData");
    // Connection credentials are not part of the text.
    sb.append("{myRemoteSdkProperties=").append(mySdkProperties);
    sb.append(", myGemsMappings=").append(myGemsMappings);
    sb.append('}');
    return sb.toString();
  }

  @NotNull
  @Override
  public Runner getRunner(@Nullable final Module module) {
    // The runner and system accessor come from the manager singleton, which gets this object to
    // decide how commands reach the remote interpreter.
    return RubyRemoteInterpreterManager.getInstance().getRunner(this, module);
  }

  @NotNull
  @Override
  public RubySdkSystemAccessor getSdkSystemAccessor() {
    return RubyRemoteInterpreterManager.getInstance().getRubySdkSystemAccessor(this);
  }

  @NotNull
  @Override
  public RvmSettings getRvmSettings() {
    return new RvmSettings() {
      @Override
      public boolean isRvmSupportEnabled() {
        return isRVMSdk();
      }

      @Override
      @Nullable
      public String getRvmHomePath() {
        return getRvmHome();
      }
    };
  }

  @NotNull
  private String getRvmHome() {
    assert isRVMSdk();
    //rvm ruby home: $HOME/.rvm/rubies/ruby-X.X.X/bin/ruby
    return FileUtilRt.toSystemIndependentName(new File(getInterpreterPath()).getParentFile().getParentFile().getParentFile().getParent());
  }

  @Override
  public void setVagrantConnectionType(@NotNull VagrantBasedCredentialsHolder vagrantBasedCredentials) {
    myConnectionCredentials.setVagrantConnectionType(vagrantBasedCredentials);
  }

  @Override
  public void setSshCredentials(@NotNull RemoteCredentialsHolder credentials) {
    myConnectionCredentials.setPlainSshCredentials(credentials);
  }

  @Override
  public void setDeploymentConnectionType(@NotNull WebDeploymentCredentialsHolder credentials) {
    myConnectionCredentials.setWebDeploymentCredentials(credentials);
  }

  @Override
  public void setDockerConnectionType(@NotNull DockerCredentialsHolder credentials) {
    myConnectionCredentials.setDockerDeploymentCredentials(credentials);
  }

  @Nullable
  @Override
  public CredentialsType getRemoteConnectionType() {
    // Ref starts out null, so if switchType calls none of the four callbacks the method returns
    // null.
    final Ref<CredentialsType> result = Ref.create();
    myConnectionCredentials.switchType(new RemoteSdkConnectionAcceptor() {
      @Override
      public void ssh(@NotNull RemoteCredentialsHolder cred) {
        result.set(CredentialsType.SSH_HOST);
      }

      @Override
      public void vagrant(@NotNull VagrantBasedCredentialsHolder cred) {
        result.set(CredentialsType.VAGRANT);
      }

      @Override
      public void deployment(@NotNull WebDeploymentCredentialsHolder cred) {
        result.set(CredentialsType.WEB_DEPLOYMENT);
      }

      @Override
      public void docker(@NotNull DockerCredentialsHolder cred) {
        result.set(CredentialsType.DOCKER);
      }
    });
    return result.get();
  }

  @Override
  public void switchOnConnectionType(@NotNull RemoteSdkConnectionAcceptor acceptor) {
    myConnectionCredentials.switchType(acceptor);
  }

  @Nullable
  @Override
  public RemoteSdkCredentials getRemoteSdkCredentials() throws InterruptedException {
    // Every credentials method builds a new producer through getProducer, so each one can throw
    // IllegalStateException when the manager supplies none.
    return getProducer().getRemoteSdkCredentials();
  }

  @Nullable
  @Override
  public RemoteSdkCredentials getRemoteSdkCredentials(final boolean allowSynchronousInteraction)
    throws InterruptedException, ExecutionException {
    return getProducer().getRemoteSdkCredentials(allowSynchronousInteraction);
  }

  @Override
  public void produceRemoteSdkCredentials(final boolean allowSynchronousInteraction,
                                          final Consumer<RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    getProducer().produceRemoteSdkCredentials(allowSynchronousInteraction, remoteSdkCredentialsConsumer);
  }

  @Override
  public void produceRemoteSdkCredentials(Consumer<RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    getProducer().produceRemoteSdkCredentials(remoteSdkCredentialsConsumer);
  }

  @Override
  public Object getRemoteSdkDataKey() {
    return getProducer().getRemoteSdkDataKey();
  }

  private RemoteSdkCredentials createRemoteSdkCredentials(@NotNull RemoteCredentials credentials) {
    // Combines the connection credentials with this SDK's properties and its initialized and valid
    // flags into one holder; getProducer passes this to the manager as the conversion function.
    RemoteSdkCredentialsHolder holder = new RemoteSdkCredentialsHolder(HELPERS_DIR_NAME);
    RemoteSdkCredentialsBuilder.copyCredentials(credentials, holder);
    mySdkProperties.copyTo(holder);
    holder.setInitialized(isInitialized());
    holder.setValid(isValid());
    return holder;
  }

  private static String constructSdkID(@NotNull RemoteConnectionCredentialsWrapper remoteConnectionCredentialsWrapper,
                                       @NotNull RemoteSdkPropertiesHolder properties) {
    return remoteConnectionCredentialsWrapper.getId() + properties.getInterpreterPath();
  }

  @NotNull
  private RemoteSdkCredentialsProducer<RemoteSdkCredentials> getProducer() {
    // The producer gets both the conversion function and the live credentials wrapper, so it sees
    // whichever connection type is set when it runs.
    final RemoteSdkCredentialsProducer<RemoteSdkCredentials> plugin =
      RubyRemoteInterpreterManager.getInstance().getRemoteSdkCredentialsProducer(new Function<RemoteCredentials, RemoteSdkCredentials>() {
        @Override
        public RemoteSdkCredentials fun(RemoteCredentials credentials) {
          return createRemoteSdkCredentials(credentials);
        }
      }, myConnectionCredentials);
    if (plugin == null) {
      throw new IllegalStateException("No plugin");
    }
    else {
      return plugin;
    }
  }

  @NotNull
  @Override
  public String getConnectionCredentialId() {
    // Unlike getSdkId, this is the connection's id alone, without the interpreter path.
    return myConnectionCredentials.getId();
  }
}
