/*
 * Creates four asset folders under the root, starts the launcher and adds a Rails facet to the
 * only module. It then checks three things. First, the load paths of the single registered
 * SprocketAssetsPathProvider by group. Second, extension stripping by AssetsGroup. Third, the load
 * path manager's view of all asset roots. The paths helper renders each descriptor as
 * "relative/path:type" so whole results compare as one string.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class AppAssetsPathProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void assetFoldersOfTheApplicationByGroup() throws Exception {
    File home = folder.getRoot();
    for (String path : new String[]{"app/assets/javascripts", "app/assets/fonts", "lib/assets/javascripts", "vendor/assets/stylesheets"}) {
      // The folders must exist before the launcher starts; mkdirs returns true here because the
      // temporary folder starts empty.
      assertTrue(new File(home, path).mkdirs());
    }
    Launcher launcher = Launcher.start(home);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    // The facet is added before the provider or the manager is asked anything, since both are
    // queried for this module.
    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);
    SprocketAssetsPathProvider[] providers = SprocketAssetsPathProvider.EP_NAME.getExtensions();
    assertEquals(1, providers.length);

    // Asking for javascripts yields the app and lib javascripts folders, each typed javascripts;
    // the vendor stylesheets folder is not among them.
    assertEquals("[app/assets/javascripts:javascripts, lib/assets/javascripts:javascripts]", paths(providers[0].getLoadPath(module, "javascripts"), home));
    // With a null group only app/assets/fonts comes back, and its type is null.
    assertEquals("[app/assets/fonts:null]", paths(providers[0].getLoadPath(module, null), home));
    // Both .js and .coffee are stripped from application.js.coffee; logo.png keeps its extension
    // in the stylesheet group.
    assertEquals("application", AssetsGroup.JAVASCRIPTS.getFileNameWithoutSupportedExtensions("application.js.coffee"));
    assertEquals("logo.png", AssetsGroup.STYLESHEETS.getFileNameWithoutSupportedExtensions("logo.png"));

    SprocketAssetsLoadPathManager manager = SprocketAssetsLoadPathManager.getInstance(RailsApp.fromModule(module));
    // Four roots, one for each folder created at the start of the test.
    assertEquals(4, manager.getAssetsRoots().size());
    assertTrue(manager.getAppTypeAssetsRoots().contains(launcher.getProject().getBaseDir().findFileByRelativePath("vendor/assets/stylesheets")));
    // The vendor stylesheets folder is an app-type root and its descriptor type is stylesheets.
    assertEquals("stylesheets", manager.getDescriptor(launcher.getProject().getBaseDir().findFileByRelativePath("vendor/assets/stylesheets")).getType());
    launcher.getApplication().dispose();
  }

  /**
   * The type is joined by string concatenation, so a null type prints as "null".
   */
  private static String paths(List<LoadPathDescriptor> descriptors, File home) {
    List<String> result = new ArrayList<String>();
    for (LoadPathDescriptor descriptor : descriptors) {
      result.add(descriptor.getVirtualFile().getPath().substring(home.getPath().length() + 1) + ":" + descriptor.getType());
    }
    return result.toString();
  }
}
