/*
 * Checks the two test finders registered under com.intellij.testFinder against one model that has
 * both a unit test and an RSpec spec: RailsTestFinder pairs the model with its test class,
 * RailsSpecTestFinder with its spec file. setUp writes the three files, starts the Launcher,
 * obtains the Rails module and keeps the model's PSI file; tearDown disposes project, then
 * application.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testIntegration.TestFinder;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.RailsSpecTestFinder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Collection;

import static org.junit.Assert.*;

public class RailsTestFinderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher myLauncher;
  private PsiFile myModel;

  @Before
  public void setUp() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "app/models/user.rb", "class User < ActiveRecord::Base\n  def name\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "test/unit/user_test.rb", "class UserTest < ActiveSupport::TestCase\nend\n");
    RubyTestHelper.write(folder.getRoot(), "spec/models/user_spec.rb", "describe User do\nend\n");
    myLauncher = Launcher.start(folder.getRoot());
    RubyTestHelper.railsModule(myLauncher);
    myModel = psi("app/models/user.rb");
  }

  @After
  public void tearDown() {
    myLauncher.getProject().dispose();
    myLauncher.getApplication().dispose();
  }

  @Test
  public void modelAndItsUnitTest() {
    TestFinder finder = finder(RailsTestFinder.class);
    // An element inside the model's name method is enough to find the tests; exactly one, the
    // UserTest class, is expected.
    PsiElement inModel = myModel.findElementAt(myModel.getText().indexOf("name"));
    Collection<PsiElement> tests = finder.findTestsForClass(inModel);
    assertEquals(1, tests.size());
    assertEquals("UserTest", ((RClass) tests.iterator().next()).getName());
    PsiFile test = psi("test/unit/user_test.rb");
    assertTrue(finder.isTest(test));
    assertFalse(finder.isTest(myModel));
    // Offset 8 in the test file falls inside the class name UserTest, from which the finder must
    // go back to the User class.
    assertEquals("User", ((RClass) finder.findClassesForTest(test.findElementAt(8)).iterator().next()).getName());
  }

  @Test
  public void modelAndItsSpec() {
    TestFinder finder = finder(RailsSpecTestFinder.class);
    PsiFile spec = psi("spec/models/user_spec.rb");
    // The spec finder returns the spec file itself rather than a class; offset 8 lies inside the
    // model's class name.
    assertEquals(spec, finder.findTestsForClass(myModel.findElementAt(8)).iterator().next());
    assertEquals("User", ((RClass) finder.findClassesForTest(spec.findElementAt(1)).iterator().next()).getName());
    // Asked from an element of the model file, the spec finder gives no subject classes.
    assertTrue(finder.findClassesForTest(myModel.findElementAt(1)).isEmpty());
  }

  /**
   * Scans the application's testFinder extensions and returns the first instance of the class, or
   * fails the test when there is none.
   */
  private TestFinder finder(Class<? extends TestFinder> finderClass) {
    for (Object finder : myLauncher.getApplication().getExtensions("com.intellij.testFinder")) {
      if (finderClass.isInstance(finder)) return (TestFinder) finder;
    }
    throw new AssertionError(finderClass + " is not registered");
  }

  private PsiFile psi(String path) {
    return PsiManager.getInstance(myLauncher.getProject()).findFile(myLauncher.getProject().getBaseDir().findFileByRelativePath(path));
  }
}
