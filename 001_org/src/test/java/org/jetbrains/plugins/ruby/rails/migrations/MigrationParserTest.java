package org.jetbrains.plugins.ruby.rails.migrations;

import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class MigrationParserTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private void write(String path, String text) throws Exception {
    File file = new File(folder.getRoot(), path);
    assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
    Files.writeString(file.toPath(), text);
  }

  @Test
  public void tablesAndColumnsAsTheMigrationsLeaveThemInVersionOrder() throws Exception {
    write("config/application.rb", "module Blog\n  class Application\n  end\nend\n");
    write("db/migrate/20120102000000_add_email.rb",
          "class AddEmail < ActiveRecord::Migration\n  def up\n    add_column :users, :email, :string\n    remove_column :users, :nick\n" +
          "    rename_column :users, :name, :full_name\n    drop_table :drafts\n  end\nend\n");
    write("db/migrate/20120101000000_create_users.rb",
          "class CreateUsers < ActiveRecord::Migration\n  def up\n    create_table :users do |t|\n      t.string :name, :nick\n" +
          "      t.column :age, :integer\n      t.timestamps\n    end\n    create_table :drafts do |t|\n      t.text :body\n    end\n  end\nend\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);

    Map<String, MigrationParser.TableDefinitionAndFields> tables = MigrationParser.getInstance(module).getTable2FieldsMap();
    assertEquals("[users]", tables.keySet().toString());
    List<String> columns = new ArrayList<String>();
    for (MigrationField field : tables.get("users").getFields()) {
      columns.add(field.getName() + ":" + field.getDataType() + ":" + field.getDeclarations().size());
    }
    assertEquals("[id:integer:1, age:integer:1, created_at:datetime:1, updated_at:datetime:1, email:string:1, full_name:string:2]",
                 columns.toString());
    assertEquals("20120101000000", MigrationParser.getMigrationVersion(
      launcher.getProject().getBaseDir().findFileByRelativePath("db/migrate/20120101000000_create_users.rb")));
    launcher.getApplication().dispose();
  }
}
