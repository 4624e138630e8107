/*
 * Writes a Rails application with controllers, a helper, views, models, tests, fixtures and a
 * custom inflection, then starts the launcher on it. renames() runs the host's rename on the first
 * class of a file and lists every file under app and test with its first line, which shows which
 * files were renamed and which were not. The second rename runs on the tree the first one left
 * behind, so the asserts in the test depend on their order.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.idea.Launcher;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringFactory;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The host's rename with the Ruby rename processor as the launcher registers it, with the Rails rename processor on
 * its extension point: a controller or model takes its views folder, helper and tests along, files renamed.
 */
public class RailsRenameProcessorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @Before
  public void setUp() throws Exception {
    // Files are written relative to the temporary root, which the assertions later strip from each
    // path.
    File root = folder.getRoot();
    RubyTestHelper.write(root, "app/controllers/posts_controller.rb", "class PostsController < ApplicationController\n  def index\n    @authors = Author.all\n  end\nend\n");
    RubyTestHelper.write(root, "app/controllers/authors_controller.rb",
                         "class AuthorsController < ApplicationController\n  def index\n    @authors = Author.all\n    @author = @authors.first\n  end\nend\n");
    RubyTestHelper.write(root, "app/helpers/posts_helper.rb", "module PostsHelper\nend\n");
    RubyTestHelper.write(root, "app/views/posts/index.html.erb", "");
    RubyTestHelper.write(root, "app/views/authors/show.html.erb", "<p><%= @author.name %></p>\n");
    RubyTestHelper.write(root, "app/models/author.rb", "class Author < ActiveRecord::Base\nend\n");
    RubyTestHelper.write(root, "app/models/post.rb", "class Post < ActiveRecord::Base\n  belongs_to :author\nend\n");
    RubyTestHelper.write(root, "test/functional/posts_controller_test.rb", "class PostsControllerTest < ActionController::TestCase\nend\n");
    RubyTestHelper.write(root, "test/unit/author_test.rb", "class AuthorTest < ActiveSupport::TestCase\nend\n");
    RubyTestHelper.write(root, "test/fixtures/authors.yml", "one:\n  name: A\n");
    // The inflections pluralise by appending s and singularise by dropping a trailing s, e.g.
    // author gives authors and writers gives writer.
    RubyTestHelper.write(root, "config/initializers/inflections.rb",
                         "ActiveSupport::Inflector.inflections do |inflect|\n  inflect.plural /$/, 's'\n  inflect.singular /s$/i, ''\nend\n");
    // The module file is written with the other files, before the launcher starts.
    RubyTestHelper.writeRailsModuleFile(root);
    launcher = Launcher.start(root);
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  /** Renames the class of the file as the host's rename does; then each file of app and test with its first line. */
  private String renames(String path, String newName) {
    // Takes the first RClass in the file at the path relative to the project's base folder; a
    // missing path makes findFileByRelativePath return null.
    RClass rClass = PsiTreeUtil.findChildOfType(
      PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath(path)), RClass.class);
    // run() performs the rename with the processors the launcher registered, so the related Rails
    // files are renamed during this same call.
    RefactoringFactory.getInstance(launcher.getProject()).createRename(rClass, newName).run();
    List<String> result = new ArrayList<String>();
    // app is listed before test, which gives the order of the expected strings; within a folder,
    // the order is that of getChildren.
    for (String folder : new String[]{"app", "test"}) files(launcher.getProject().getBaseDir().findChild(folder), result);
    return String.join("\n", result);
  }

  /**
   * Recurses into subfolders; a folder contributes lines only through its files, so an empty
   * folder adds nothing.
   */
  private void files(VirtualFile folder, List<String> result) {
    for (VirtualFile child : folder.getChildren()) {
      if (child.isDirectory()) {
        files(child, result);
        continue;
      }
      // Cuts off the root and its separator: with root /tmp/x, /tmp/x/app/models/post.rb becomes
      // app/models/post.rb. text() then resolves that path against the project's base folder.
      String path = child.getPath().substring(this.folder.getRoot().getPath().length() + 1);
      // An empty file splits into one empty string, so the empty view is listed as
      // "app/views/articles/index.html.erb: ".
      result.add(path + ": " + text(path).split("\n")[0]);
    }
  }

  private String text(String path) {
    return PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath(path)).getText();
  }

  @Test
  public void controllerAndModelTakeTheirViewsHelperAndTestsAlong() {
    // Renaming PostsController moves its file, helper, views folder and functional test along,
    // while the authors files and the models keep their names.
    assertEquals("app/controllers/articles_controller.rb: class ArticlesController < ApplicationController\n" +
                 "app/controllers/authors_controller.rb: class AuthorsController < ApplicationController\n" +
                 "app/helpers/articles_helper.rb: module ArticlesHelper\n" +
                 "app/models/author.rb: class Author < ActiveRecord::Base\n" +
                 "app/models/post.rb: class Post < ActiveRecord::Base\n" +
                 "app/views/articles/index.html.erb: \n" +
                 "app/views/authors/show.html.erb: <p><%= @author.name %></p>\n" +
                 "test/fixtures/authors.yml: one:\n" +
                 "test/functional/articles_controller_test.rb: class ArticlesControllerTest < ActionController::TestCase\n" +
                 "test/unit/author_test.rb: class AuthorTest < ActiveSupport::TestCase",
                 renames("app/controllers/posts_controller.rb", "ArticlesController"));
    // Renaming the model Author renames AuthorsController, its views folder, the unit test and the
    // fixtures, while the articles files keep the names from the first rename.
    assertEquals("app/controllers/articles_controller.rb: class ArticlesController < ApplicationController\n" +
                 "app/controllers/writers_controller.rb: class WritersController < ApplicationController\n" +
                 "app/helpers/articles_helper.rb: module ArticlesHelper\n" +
                 "app/models/post.rb: class Post < ActiveRecord::Base\n" +
                 "app/models/writer.rb: class Writer < ActiveRecord::Base\n" +
                 "app/views/articles/index.html.erb: \n" +
                 "app/views/writers/show.html.erb: <p><%= @writer.name %></p>\n" +
                 "test/fixtures/writers.yml: one:\n" +
                 "test/functional/articles_controller_test.rb: class ArticlesControllerTest < ActionController::TestCase\n" +
                 "test/unit/writer_test.rb: class WriterTest < ActiveSupport::TestCase",
                 renames("app/models/author.rb", "Writer"));
    // the model's controller takes its fields along (each use once), another controller keeps its own
    assertEquals("class WritersController < ApplicationController\n  def index\n    @writers = Writer.all\n    @writer = @writers.first\n  end\nend\n" +
                 "class ArticlesController < ApplicationController\n  def index\n    @authors = Writer.all\n  end\nend\n" +
                 "class Post < ActiveRecord::Base\n  belongs_to :writer\nend\n",
                 text("app/controllers/writers_controller.rb") + text("app/controllers/articles_controller.rb") + text("app/models/post.rb"));
  }
}
