/*
 * Each test writes a small Rails application, starts the launcher, runs ReferencesSearch on chosen
 * elements and lists every reference found as text. The first test searches from the calls of the
 * routes file and the second from a model class and a helper method. Each disposes the application
 * in finally, so a failing assertion still releases it.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RailsNamedRoutesSearchTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void usesOfTheRoutesHelpersAreFoundFromTheRoute() throws Exception {
    // Only the get route has an :as name, login; the root route has none.
    RubyTestHelper.write(folder.getRoot(), "config/routes.rb", "Shop::Application.routes.draw do\n  get 'login' => 'sessions#new', :as => :login\n  root :to => 'home#index'\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb",
          "class UsersController < ApplicationController\n  def index\n    redirect_to login_path\n  end\n  def show\n    redirect_to login_url\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/new.html.erb", "<p><%= link_to 'Log in', login_path %></p>\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      Module module = RubyTestHelper.railsModule(launcher);
      PsiFile routes = PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath("config/routes.rb"));
      List<String> found = new ArrayList<String>();
      // Every call in routes.rb is searched, including draw and root, and only the get call yields
      // references here, so the others add nothing to the list.
      for (RCall call : PsiTreeUtil.findChildrenOfType(routes, RCall.class)) {
        for (PsiReference reference : ReferencesSearch.search(call).findAll()) {
          // Each entry pairs the call's command, e.g. get, with the text at the reference.
          found.add(call.getCommand() + ": " + reference.getElement().getText());
        }
      }
      // the view's Ruby code is searched too
      assertEquals("[get: login_url, get: login_path, get: login_path]", found.toString());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void usesOfAModelAndAHelperInAViewAreFoundOnce() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "app/models/post.rb", "class Post < ActiveRecord::Base\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/helpers/posts_helper.rb", "module PostsHelper\n  def post_title\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/posts/index.html.erb", "<%= Post.count %> <%= post_title %>\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The call is made for its effect on the launcher; the returned module is not used.
      RubyTestHelper.railsModule(launcher);
      PsiManager manager = PsiManager.getInstance(launcher.getProject());
      VirtualFile base = launcher.getProject().getBaseDir();
      List<String> found = new ArrayList<String>();
      // The Post class is searched before the first method of PostsHelper, so Post's hits come
      // first in the list.
      for (PsiElement element : new PsiElement[]{PsiTreeUtil.findChildOfType(manager.findFile(base.findFileByRelativePath("app/models/post.rb")), RClass.class),
           PsiTreeUtil.findChildOfType(manager.findFile(base.findFileByRelativePath("app/helpers/posts_helper.rb")), RMethod.class)}) {
        for (PsiReference reference : ReferencesSearch.search(element).findAll()) {
          found.add(reference.getElement().getText() + " in " + reference.getElement().getContainingFile().getName());
        }
      }
      // Each element's use in index.html.erb appears exactly once, and Post is also found in its
      // own file.
      assertEquals("[Post in post.rb, Post in index.html.erb, post_title in index.html.erb]", found.toString());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
