/*
 * Lays out a Rails app in a blog subfolder containing a custom inflections initializer, a users
 * controller and a User model. A module file is written whose Rails facet points the application
 * home at that subfolder. After startup the module's inflector must follow the app's plural,
 * singular, irregular and uncountable rules. Switch to Model must also be enabled from the
 * controller.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.rails.actions.navigation.SwitchToModel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class FastInflectorServiceTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void rulesOfTheAppsInflectionsFileAndSwitchToModel() throws Exception {
    File home = folder.getRoot();
    File rails = new File(home, "blog");
    assertTrue(new File(rails, "config/initializers").mkdirs());
    Files.write(new File(rails, "config/initializers/inflections.rb").toPath(),
                ("ActiveSupport::Inflector.inflections do |inflect|\n  inflect.plural /^(ox)$/i, '\\1en'\n" +
                 "  inflect.singular /^(ox)en/i, '\\1'\n  inflect.irregular 'person', 'people'\n" +
                 "  inflect.uncountable 'sheep'\n  inflect.singular /s$/i, ''\nend\n").getBytes());
    assertTrue(new File(rails, "app/controllers").mkdirs());
    assertTrue(new File(rails, "app/models").mkdirs());
    Files.write(new File(rails, "app/controllers/users_controller.rb").toPath(), "class UsersController\nend\n".getBytes());
    Files.write(new File(rails, "app/models/user.rb").toPath(), "class User < ActiveRecord::Base\nend\n".getBytes());
    assertTrue(new File(home, ".idea").mkdirs());
    // The module file is named after the project folder and kept under .idea; its
    // RAILS_APPLICATION_HOME_URL option places the Rails app in blog rather than in the project
    // root.
    Files.write(new File(home, ".idea/" + home.getName() + ".iml").toPath(),
                ("<module type=\"RUBY_MODULE\" version=\"4\"><component name=\"FacetManager\">" +
                 "<facet type=\"ruby_on_rails\" name=\"Ruby on Rails\"><configuration>" +
                 "<option name=\"RAILS_APPLICATION_HOME_URL\" value=\"file://" + rails.getPath() + "\"/>" +
                 "</configuration></facet></component></module>").getBytes());
    Launcher launcher = Launcher.start(home);
    try {
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      InflectorService inflector = InflectorService.getInstance(module);
      // Worked example: "Ox" matches /^(ox)$/i case-insensitively and \1 keeps the original "Ox",
      // giving "Oxen".
      assertEquals("Oxen", inflector.pluralize("Ox"));
      // Worked example: "oxen" matches /^(ox)en/i, \1 is "ox", so the result is "ox".
      assertEquals("ox", inflector.singularize("oxen"));
      assertEquals("people", inflector.pluralize("person"));
      assertEquals("sheep", inflector.pluralize("sheep"));
      // tableize underscores BlackSheep to black_sheep and then pluralizes it, and sheep is
      // uncountable, so the singular form stays.
      assertEquals("black_sheep", inflector.tableize("BlackSheep"));
      // The expected "cow" rather than "cows" shows that no rule outside this initializer adds an
      // s here.
      assertEquals("cow", inflector.pluralize("cow"));

      VirtualFile controller = LocalFileSystem.getInstance().findFileByIoFile(new File(rails, "app/controllers/users_controller.rb"));
      assertTrue(SwitchToModel.isSwitchToModelEnabled(PsiManager.getInstance(launcher.getProject()).findFile(controller)));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
