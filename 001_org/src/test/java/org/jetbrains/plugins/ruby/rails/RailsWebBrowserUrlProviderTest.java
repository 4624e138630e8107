package org.jetbrains.plugins.ruby.rails;

import com.intellij.facet.FacetManager;
import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RailsWebBrowserUrlProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void viewsAndActionsOpenAtTheirRoutes() throws Exception {
    write("config/routes.rb", "Blog::Application.routes.draw do\n  get 'login' => 'sessions#new', :as => :login\nend\n");
    write("app/controllers/sessions_controller.rb", "class SessionsController < ApplicationController\n  def new\n  end\n\n  def destroy\n    reset_session\n  end\nend\n");
    write("app/views/sessions/new.html.erb", "<form></form>\n");
    write("app/views/layouts/application.html.erb", "<%= yield %>\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);
      WebBrowserUrlProvider provider = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.webBrowserUrlProvider")) {
        if (extension instanceof RailsWebBrowserUrlProvider) provider = (WebBrowserUrlProvider)extension;
      }
      assertNotNull(provider);
      PsiFile view = psi(launcher, "app/views/sessions/new.html.erb");
      assertEquals("http://localhost:3000/login", provider.getUrl(new OpenInBrowserRequest(view, null)).toExternalForm());
      PsiFile controller = psi(launcher, "app/controllers/sessions_controller.rb");
      OpenInBrowserRequest inAction = new OpenInBrowserRequest(controller, controller.findElementAt(controller.getText().indexOf("reset_session")));
      assertEquals("http://localhost:3000/sessions/destroy", provider.getUrl(inAction).toExternalForm());
      assertNull(provider.getUrl(new OpenInBrowserRequest(psi(launcher, "app/views/layouts/application.html.erb"), null)));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }

  private static PsiFile psi(Launcher launcher, String path) {
    return PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath(path));
  }

  private void write(String path, String text) throws Exception {
    File file = new File(folder.getRoot(), path);
    assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
    Files.write(file.toPath(), text.getBytes());
  }
}
