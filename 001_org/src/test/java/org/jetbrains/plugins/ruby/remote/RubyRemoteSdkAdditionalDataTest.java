/*
 * Checks how the remote interpreter manager loads, saves and copies a Ruby SDK's remote data.
 * First, data holding host, port, user and one path mapping is loaded, checked, saved and loaded
 * again. Next, a Docker interpreter is saved and reloaded with its image. Finally, a clone's
 * interpreter path is changed. Each load goes through the manager with the interpreter path, a
 * null second argument and the saved JDOM element.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.idea.Launcher;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.DockerCredentialsHolder;
import com.intellij.util.PathMappingSettings;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Collections;

import static org.junit.Assert.*;

public class RubyRemoteSdkAdditionalDataTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void remoteSdkSurvivesSaveAndOldDataGetsBundlerMappings() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyRemoteInterpreterManager manager = RubyRemoteInterpreterManager.getInstance();
      assertFalse(manager.isEnabled());
      String path = "ssh://deploy@example.org:2222/usr/bin/ruby";
      assertTrue(manager.isRemoteSdk(path));

      // data saved before versions were written: the gems root gets a mapping for bundler's gems beside it
      Element old = new Element("data").setAttribute("HOST", "example.org").setAttribute("PORT", "2222").setAttribute("USERNAME", "deploy");
      PathMappingSettings mappings = new PathMappingSettings();
      mappings.addMapping("/home/me/.remote/lib/ruby/gems", "/var/lib/ruby/gems");
      PathMappingSettings.writeExternal(old, mappings);
      RubyRemoteSdkAdditionalData data = (RubyRemoteSdkAdditionalData)manager.loadRemote(path, null, old);
      // The added mapping sends the local bundler gems directory to /var/lib/ruby/bundler/gems, so
      // x.rb keeps its place below it.
      assertEquals("/var/lib/ruby/bundler/gems/x.rb",
                   data.getGemsMappings().convertToRemote("/home/me/.remote/lib/ruby/bundler/gems/x.rb"));
      assertEquals(Collections.singletonList("file:///home/me/.remote/lib/ruby/bundler/gems"), data.getGemsRootUrls());
      assertEquals(CredentialsType.SSH_HOST, data.getRemoteConnectionType());
      // The credential id is the interpreter path without its remote binary path, and getBinPath
      // takes /usr/bin from /usr/bin/ruby.
      assertEquals("ssh://deploy@example.org:2222", data.getConnectionCredentialId());
      assertEquals("/usr/bin", data.getBinPath("/usr/bin/ruby"));

      Element saved = new Element("data");
      data.save(saved);
      RubySdkAdditionalData reloaded = manager.loadRemote(path, null, saved);
      assertEquals(data.getGemsRootUrls(), reloaded.getGemsRootUrls());
      // Both the loaded mapping and the added bundler one survive the save, and reloading does not
      // add a third.
      assertEquals(2, ((RubyRemoteSdkAdditionalData)reloaded).getGemsMappings().getPathMappings().size());
      assertEquals(path, reloaded.getInterpreterPath());

      // a docker interpreter keeps its image through save and load
      String dockerPath = "docker://ruby:3/usr/local/bin/ruby";
      RubyRemoteSdkAdditionalData docker = new RubyRemoteSdkAdditionalData(dockerPath);
      DockerCredentialsHolder image = new DockerCredentialsHolder();
      image.setImageName("ruby:3");
      docker.setDockerConnectionType(image);
      Element dockerSaved = new Element("data");
      docker.save(dockerSaved);
      RubyRemoteSdkAdditionalData dockerReloaded = (RubyRemoteSdkAdditionalData)manager.loadRemote(dockerPath, null, dockerSaved);
      assertEquals(CredentialsType.DOCKER, dockerReloaded.getRemoteConnectionType());
      assertEquals("docker://ruby:3", dockerReloaded.getConnectionCredentialId());

      // a clone is edited apart from its original
      RubyRemoteSdkAdditionalData copy = (RubyRemoteSdkAdditionalData)data.clone();
      copy.setInterpreterPath("ssh://deploy@example.org:2222/opt/bin/ruby");
      assertEquals(path, data.getInterpreterPath());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
