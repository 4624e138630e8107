/*
 * Writes a Rails tree with stubbed framework sources under vendor/rails, controllers, views,
 * partials and assets, starts the Launcher and checks two directions: strings in Ruby code resolve
 * to the asset or view file they name, and a reference search from a view or partial file finds
 * the strings that name it. targets and found turn both directions into lists of strings, so each
 * assertion compares a whole list at once. setUp must run before these helpers, which read the
 * project from launcher.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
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
 * The Rails parameter definitions as the launcher registers them, in a Rails application with its Rails frozen
 * in vendor/rails: asset tags name assets, render names views, and the view searches find those names.
 */
public class RailsParamDefProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @Before
  public void setUp() throws Exception {
    File root = folder.getRoot();
    // The render stub lives in AbstractController::Rendering and reaches controllers through
    // ActionController::Base, which ApplicationController extends.
    RubyTestHelper.write(root, "vendor/rails/actionpack/lib/abstract_controller/rendering.rb",
                         "module AbstractController\n  module Rendering\n    def render(*args)\n    end\n  end\nend\n");
    RubyTestHelper.write(root, "vendor/rails/actionpack/lib/action_controller/base.rb",
                         "module ActionController\n  class Base\n    include AbstractController::Rendering\n  end\nend\n");
    // javascript_include_tag, stylesheet_link_tag and image_tag are stubs whose arguments name
    // assets; ActionView::Base includes them so views can call them.
    RubyTestHelper.write(root, "vendor/rails/actionpack/lib/action_view/helpers/asset_tag_helper.rb",
                         "module ActionView\n  module Helpers\n    module AssetTagHelper\n      def javascript_include_tag(*sources)\n      end\n" +
                         "      def stylesheet_link_tag(*sources)\n      end\n      def image_tag(source, options = {})\n      end\n    end\n  end\nend\n");
    RubyTestHelper.write(root, "vendor/rails/actionpack/lib/action_view/base.rb",
                         "module ActionView\n  class Base\n    include Helpers::AssetTagHelper\n  end\nend\n");
    RubyTestHelper.write(root, "app/controllers/application_controller.rb", "class ApplicationController < ActionController::Base\nend\n");
    RubyTestHelper.write(root, "app/controllers/posts_controller.rb",
                         "class PostsController < ApplicationController\n  def create\n    render :action => 'show'\n  end\nend\n");
    RubyTestHelper.write(root, "app/views/posts/show.html.erb", "<%= image_tag 'logo.png' %>\n");
    // The name admin appears both for a script and for a style sheet, and each must resolve within
    // its own asset folder.
    RubyTestHelper.write(root, "app/views/posts/index.html.erb", "<%= javascript_include_tag 'admin' %>\n<%= render :partial => 'post' %>\n<%= stylesheet_link_tag 'admin' %>\n");
    RubyTestHelper.write(root, "app/views/posts/_post.html.erb", "<p></p>\n");
    // render :action here carries an extra :layout => false, which the second test covers.
    RubyTestHelper.write(root, "app/controllers/comments_controller.rb",
                         "class CommentsController < ApplicationController\n  def create\n    render :action => 'edit', :layout => false\n  end\nend\n");
    RubyTestHelper.write(root, "app/views/comments/edit.html.erb", "<p></p>\n");
    // Four render forms: hash syntax with :collection, the key: value syntax, a partial with
    // :locals and :object, and :template with a :layout name that has no file.
    RubyTestHelper.write(root, "app/views/comments/index.html.erb",
                         "<%= render :partial => 'comment', :collection => @comments %>\n<%= render partial: 'comment', collection: @comments %>\n" +
                         "<%= render :partial => 'comment', :locals => {:a => 1}, :object => @comment %>\n<%= render :template => 'comments/edit', :layout => 'x' %>\n");
    RubyTestHelper.write(root, "app/views/comments/_comment.html.erb", "<p></p>\n");
    RubyTestHelper.write(root, "app/assets/javascripts/admin.js", "var admin;\n");
    RubyTestHelper.write(root, "app/assets/stylesheets/admin.css", "p {}\n");
    // An empty image file is enough for the string logo.png to resolve to it.
    RubyTestHelper.write(root, "app/assets/images/logo.png", "");
    launcher = Launcher.start(root);
    RubyTestHelper.railsModule(launcher);
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  private PsiFile psi(String path) {
    return PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath(path));
  }

  /** What each string of the file's Ruby code refers to, as paths under the application. */
  private List<String> targets(String path) {
    List<String> result = new ArrayList<String>();
    // Strings are taken from the Ruby tree of the view provider, so in ERB files only the embedded
    // Ruby is searched, in document order.
    for (RBaseString string : PsiTreeUtil.findChildrenOfType(psi(path).getViewProvider().getPsi(RubyLanguage.INSTANCE), RBaseString.class)) {
      // A string with no reference, or one that does not resolve, is listed with null as its
      // target.
      PsiElement target = string.getReference() != null ? string.getReference().resolve() : null;
      // The target is cast to a file system item and its path is cut after the temporary folder
      // root and its separator, e.g. root /tmp/r and file /tmp/r/app/assets/images/logo.png give
      // app/assets/images/logo.png.
      result.add(string.getText() + " " + (target == null ? null : ((PsiFileSystemItem)target).getVirtualFile().getPath().substring(folder.getRoot().getPath().length() + 1)));
    }
    return result;
  }

  private List<String> found(String path) {
    List<String> result = new ArrayList<String>();
    // Each reference found becomes the name of the file that holds it and the text of the
    // referring element, e.g. index.html.erb: 'post'.
    for (PsiReference reference : ReferencesSearch.search(psi(path)).findAll()) {
      result.add(reference.getElement().getContainingFile().getName() + ": " + reference.getElement().getText());
    }
    return result;
  }

  @Test
  public void assetTagsAndRenderReferToTheirFilesAndTheSearchesFindThem() {
    // In the controller the only string is 'show', and it resolves to the show view of that
    // controller's folder.
    assertEquals("['show' app/views/posts/show.html.erb]", targets("app/controllers/posts_controller.rb").toString());
    // a style sheet is no script of the name
    assertEquals("['admin' app/assets/javascripts/admin.js, 'post' app/views/posts/_post.html.erb, 'admin' app/assets/stylesheets/admin.css]",
                 targets("app/views/posts/index.html.erb").toString());
    assertEquals("['logo.png' app/assets/images/logo.png]", targets("app/views/posts/show.html.erb").toString());
    // The partial _post is found from its name without the underscore in index.html.erb.
    assertEquals("[index.html.erb: 'post']", found("app/views/posts/_post.html.erb").toString());
    assertEquals("[posts_controller.rb: 'show']", found("app/views/posts/show.html.erb").toString());
  }

  @Test
  public void renderWithSeveralOptionsRefersToTheView() {
    // The :layout => false option does not keep 'edit' from resolving.
    assertEquals("['edit' app/views/comments/edit.html.erb]", targets("app/controllers/comments_controller.rb").toString());
    // 'x' names no layout file, so its target is null, while the partial name resolves the same
    // way in all three partial renders.
    assertEquals("['comment' app/views/comments/_comment.html.erb, 'comment' app/views/comments/_comment.html.erb, " +
                 "'comment' app/views/comments/_comment.html.erb, 'comments/edit' app/views/comments/edit.html.erb, 'x' null]",
                 targets("app/views/comments/index.html.erb").toString());
    // Three references find _comment, one from each partial render in comments/index.html.erb.
    assertEquals(3, found("app/views/comments/_comment.html.erb").size());
  }
}
