/*
 * Before each test, writes test/foo_test.rb with stub Test::Unit::TestCase and
 * ShouldaContextLoadable modules and a FooTest class holding one test block and one method. It
 * then starts the IDE on the folder and opens the file's PSI; after each test the project and
 * application are disposed. Each test fetches a registered symbol provider by its class and
 * queries it against places in that one file.
 */
package org.jetbrains.plugins.ruby.testing;

import com.intellij.idea.Launcher;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.testing.shoulda.codeInsight.ShouldaSymbolProvider;
import org.jetbrains.plugins.ruby.testing.testunit.codeinsight.TestUnitSymbolProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * The symbol providers of the test frameworks, as registered, over a test file of the project.
 */
public class TestSymbolProvidersTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private PsiFile file;

  @Before
  public void start() throws Exception {
    // mkdir must succeed, because Files.writeString below does not create the missing parent
    // directory.
    assertTrue(new File(folder.getRoot(), "test").mkdir());
    Files.writeString(new File(folder.getRoot(), "test/foo_test.rb").toPath(),
                      "module Test\n  module Unit\n    class TestCase\n    end\n  end\nend\nmodule ShouldaContextLoadable\nend\n" +
                      "class FooTest < Test::Unit::TestCase\n  test 'x' do\n    a\n  end\n  def b\n    c\n  end\nend\n");
    launcher = Launcher.start(folder.getRoot());
    // The file is looked up by its path relative to the project's base directory.
    file = PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath("test/foo_test.rb"));
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  /**
   * Returns the first registered provider that is an instance of the class. It throws
   * AssertionError rather than returning null, so a missing registration fails the test with the
   * class in the message.
   */
  private <T extends RubySymbolProvider> T provider(Class<T> providerClass) {
    for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
      if (providerClass.isInstance(provider)) return providerClass.cast(provider);
    }
    throw new AssertionError(providerClass + " is not registered");
  }

  @Test
  public void testUnitClosuresSeePrivateMembers() {
    final TestUnitSymbolProvider provider = provider(TestUnitSymbolProvider.class);
    // "a\n  end" is the call inside the test block, which gets INSTANCE_PRIVATE. "c\n  end" is
    // inside def b, where the provider returns null.
    assertEquals(Context.INSTANCE_PRIVATE, provider.getAccessContext(file.findElementAt(file.getText().indexOf("a\n  end"))));
    assertNull(provider.getAccessContext(file.findElementAt(file.getText().indexOf("c\n  end"))));
  }

  @Test
  public void shouldaMixesItsContextIntoTestCase() {
    final ShouldaSymbolProvider provider = provider(ShouldaSymbolProvider.class);
    // In tree order the first RClass is TestCase, nested in modules Test and Unit, which comes
    // before FooTest.
    final RClass testCase = PsiTreeUtil.findChildrenOfType(file, RClass.class).iterator().next();
    // The container path Test, Unit, TestCase yields a symbol; the path FooTest yields null.
    assertNotNull(provider.createSymbolByContainer(testCase, Arrays.asList("Test", "Unit", "TestCase"), null));
    assertNull(provider.createSymbolByContainer(testCase, Arrays.asList("FooTest"), null));
  }
}
