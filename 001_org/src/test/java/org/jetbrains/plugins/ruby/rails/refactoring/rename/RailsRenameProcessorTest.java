package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RubyRenameProcessor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.*;

/**
 * The Ruby rename processor as the launcher registers it, with the Rails rename processor on its extension
 * point: a controller or model takes its views folder, helper and tests along.
 */
public class RailsRenameProcessorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @Before
  public void setUp() throws Exception {
    File root = folder.getRoot();
    RubyTestHelper.write(root, "app/controllers/posts_controller.rb", "class PostsController < ApplicationController\nend\n");
    RubyTestHelper.write(root, "app/controllers/authors_controller.rb", "class AuthorsController < ApplicationController\nend\n");
    RubyTestHelper.write(root, "app/helpers/posts_helper.rb", "module PostsHelper\nend\n");
    RubyTestHelper.write(root, "app/views/posts/index.html.erb", "");
    RubyTestHelper.write(root, "app/models/author.rb", "class Author < ActiveRecord::Base\nend\n");
    RubyTestHelper.write(root, "test/functional/posts_controller_test.rb", "class PostsControllerTest < ActionController::TestCase\nend\n");
    RubyTestHelper.write(root, "test/unit/author_test.rb", "class AuthorTest < ActiveSupport::TestCase\nend\n");
    RubyTestHelper.write(root, "test/fixtures/authors.yml", "one:\n  name: A\n");
    RubyTestHelper.write(root, "config/initializers/inflections.rb",
                         "ActiveSupport::Inflector.inflections do |inflect|\n  inflect.plural /$/, 's'\n  inflect.singular /s$/i, ''\nend\n");
    RubyTestHelper.writeRailsModuleFile(root);
    launcher = Launcher.start(root);
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  private String renames(String path, String newName) {
    RubyRenameProcessor processor = null;
    for (Object each : launcher.getApplication().getExtensions("com.intellij.renamePsiElementProcessor")) {
      if (each instanceof RubyRenameProcessor) processor = (RubyRenameProcessor)each;
    }
    RClass rClass = PsiTreeUtil.findChildOfType(
      PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath(path)), RClass.class);
    Map<PsiElement, String> map = new HashMap<PsiElement, String>();
    processor.prepareRenaming(rClass, newName, map);
    TreeSet<String> result = new TreeSet<String>();
    for (Map.Entry<PsiElement, String> entry : map.entrySet()) {
      PsiElement element = entry.getKey();
      String name = element instanceof PsiFileSystemItem
                    ? ((PsiFileSystemItem)element).getVirtualFile().getPath().substring(folder.getRoot().getPath().length() + 1)
                    : ((PsiNamedElement)element).getName();
      result.add(name + " -> " + entry.getValue());
    }
    return result.toString();
  }

  @Test
  public void controllerAndModelTakeTheirViewsHelperAndTestsAlong() {
    assertEquals("[PostsController -> ArticlesController, PostsControllerTest -> ArticlesControllerTest, PostsHelper -> ArticlesHelper, " +
                 "app/controllers/posts_controller.rb -> articles_controller.rb, app/helpers/posts_helper.rb -> articles_helper.rb, " +
                 "app/views/posts -> articles, test/functional/posts_controller_test.rb -> articles_controller_test.rb]",
                 renames("app/controllers/posts_controller.rb", "ArticlesController"));
    assertEquals("[AuthorTest -> WriterTest, AuthorsController -> WritersController, " +
                 "app/controllers/authors_controller.rb -> writers_controller.rb, app/models/author.rb -> writer.rb, " +
                 "test/fixtures/authors.yml -> writers.yml, test/unit/author_test.rb -> writer_test.rb]",
                 renames("app/models/author.rb", "Writer"));
  }
}
