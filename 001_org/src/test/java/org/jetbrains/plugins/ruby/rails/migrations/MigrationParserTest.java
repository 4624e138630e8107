/*
 * Writes two migrations, adds a Rails facet and checks the table-to-fields map that
 * MigrationParser builds by replaying them in version order. The first migration creates users
 * with name, age and a group reference, and posts with body. The second renames name to login,
 * removes age, adds email and drops posts. That leaves only users with group_id, login and email.
 */
package org.jetbrains.plugins.ruby.rails.migrations;

import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class MigrationParserTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void tablesAndColumnsAfterTheMigrationsInVersionOrder() throws Exception {
    File home = folder.getRoot();
    File migrate = new File(home, "db/migrate");
    assertTrue(migrate.mkdirs());
    // The later migration is written first, so the result holds only if the parser orders by the
    // version prefix rather than by creation order.
    write(new File(migrate, "20120201000000_change_users.rb"),
          "class ChangeUsers < ActiveRecord::Migration\n  def change\n    rename_column :users, :name, :login\n" +
          "    remove_column :users, :age\n    add_column :users, :email, :string\n    drop_table :posts\n  end\nend\n");
    write(new File(migrate, "20120101000000_create_users.rb"),
          "class CreateUsers < ActiveRecord::Migration\n  def change\n    create_table :users do |t|\n      t.string :name\n" +
          "      t.column :age, :integer\n      t.references :group\n    end\n    create_table :posts do |t|\n      t.text :body\n    end\n  end\nend\n");
    Launcher launcher = Launcher.start(home);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    // The facet is added before the parser is asked for the module's tables.
    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);

    Map<String, MigrationParser.TableDefinitionAndFields> tables = MigrationParser.getInstance(module).getTable2FieldsMap();
    // posts is created and then dropped, so only users remains.
    assertEquals("[users]", tables.keySet().toString());
    List<String> columns = new ArrayList<String>();
    for (MigrationField field : tables.get("users").getFields()) columns.add(field.getName() + ":" + field.getDataType());
    // t.references :group becomes group_id typed integer, login keeps the string type of name, and
    // email comes last.
    assertEquals("[group_id:integer, login:string, email:string]", columns.toString());
    // login has two declarations: t.string :name in the create migration and the rename in the
    // later one.
    assertEquals(2, tables.get("users").getField("login").getDeclarations().size());
    // The version is the leading digit run of the file name.
    assertEquals("20120101000000", MigrationParser.getMigrationVersion(launcher.getProject().getBaseDir().findFileByRelativePath("db/migrate/20120101000000_create_users.rb")));
    launcher.getApplication().dispose();
  }

  /**
   * Overwrites the file with the text's bytes in the platform default charset.
   */
  private static void write(File file, String text) throws Exception {
    Files.write(file.toPath(), text.getBytes());
  }
}
