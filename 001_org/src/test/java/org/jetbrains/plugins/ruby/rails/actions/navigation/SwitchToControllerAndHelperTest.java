/*
 * Before each test, writes a users controller, helper and index view, starts the application and
 * finds the Rails module. The application is disposed after each test. The perform helper builds a
 * data context holding the view's PSI file, an editor and the module. It requires the registered
 * action's update to leave it enabled and visible, performs it and returns the text editor
 * selected afterwards. Switch to Controller runs with no editor and must land on the controller's
 * index action. Switch to Helper runs from an editor opened on the view and must open the helper.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class SwitchToControllerAndHelperTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher myLauncher;
  private Module myModule;

  @Before
  public void setUp() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def index\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/helpers/users_helper.rb", "module UsersHelper\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/index.html.erb", "<h1>Users</h1>\n");
    myLauncher = Launcher.start(folder.getRoot());
    myModule = RubyTestHelper.railsModule(myLauncher);
  }

  @After
  public void tearDown() {
    myLauncher.getApplication().dispose();
  }

  @Test
  public void switchToControllerGoesFromViewToItsAction() {
    Editor editor = perform(SwitchToController.class, null);
    assertTrue(editor.getDocument().getText().startsWith("class UsersController"));
    // The caret must sit where "def index" starts, the action matching the index.html.erb view.
    assertEquals(editor.getDocument().getText().indexOf("def index"), editor.getCaretModel().getOffset());
  }

  @Test
  public void switchToHelperGoesFromViewToItsHelper() {
    VirtualFile view = myLauncher.getProject().getBaseDir().findFileByRelativePath("app/views/users/index.html.erb");
    // The view is opened and focused first so the helper action has an editor to start from.
    Editor viewEditor = FileEditorManager.getInstance(myLauncher.getProject()).openTextEditor(new OpenFileDescriptor(myLauncher.getProject(), view), true);
    assertEquals("module UsersHelper\nend\n", perform(SwitchToHelper.class, viewEditor).getDocument().getText());
  }

  private Editor perform(Class<? extends AnAction> actionClass, Editor editor) {
    PsiFile view = PsiManager.getInstance(myLauncher.getProject())
      .findFile(myLauncher.getProject().getBaseDir().findFileByRelativePath("app/views/users/index.html.erb"));
    // A HashMap is used because the editor value may be null, which Map.of would reject.
    Map<String, Object> data = new HashMap<String, Object>();
    data.put(CommonDataKeys.PSI_FILE.getName(), view);
    data.put(CommonDataKeys.EDITOR.getName(), editor);
    data.put(LangDataKeys.MODULE.getName(), myModule);
    // Keys not put in the map answer null, like a context lacking that data.
    DataContext context = data::get;
    AnAction action = null;
    for (Object registered : myLauncher.getApplication().getExtensions("actions")) {
      if (actionClass.isInstance(registered)) action = (AnAction)registered;
    }
    // A copy of the template presentation lets update change this event's state without altering
    // the shared template.
    AnActionEvent event = new AnActionEvent(context, action.getTemplatePresentation().copy(), "");
    action.update(event);
    assertTrue(event.getPresentation().isEnabled() && event.getPresentation().isVisible());
    action.actionPerformed(event);
    // The selected text editor after the action is where navigation opened its target.
    return FileEditorManager.getInstance(myLauncher.getProject()).getSelectedTextEditor();
  }
}
