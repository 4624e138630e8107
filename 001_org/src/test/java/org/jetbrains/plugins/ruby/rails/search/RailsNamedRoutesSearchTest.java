package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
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
    RubyTestHelper.write(folder.getRoot(), "config/routes.rb", "Shop::Application.routes.draw do\n  get 'login' => 'sessions#new', :as => :login\n  root :to => 'home#index'\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb",
          "class UsersController < ApplicationController\n  def index\n    redirect_to login_path\n  end\n  def show\n    redirect_to login_url\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/new.html.erb", "<p><%= link_to 'Log in', login_path %></p>\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      Module module = RubyTestHelper.railsModule(launcher);
      PsiFile routes = PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath("config/routes.rb"));
      List<String> found = new ArrayList<String>();
      for (RCall call : PsiTreeUtil.findChildrenOfType(routes, RCall.class)) {
        for (PsiReference reference : ReferencesSearch.search(call).findAll()) {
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
}
