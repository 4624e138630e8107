/*
 * Turns method separators on, then, for each of three registered test line marker providers,
 * parses a small Ruby file and lists which block calls get a marker. In every case the first
 * test-like block and the plain foo block get none, so a separator goes only between tests. The
 * global setting is reset and the IDE disposed in finally.
 */
package org.jetbrains.plugins.ruby.testing.lineMarkers;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.lineMarkers.RSpecLineMarkerProvider;
import org.jetbrains.plugins.ruby.testing.shoulda.lineMarkers.ShouldaLineMarkerProvider;
import org.jetbrains.plugins.ruby.testing.testunit.codeinsight.lineMarkers.TestUnitLineMarkerProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The separators the registered Test::Unit, Shoulda and RSpec line marker providers put between tests.
 */
public class TestLineMarkerProvidersTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Launcher launcher;

  /**
   * Scans the extensions by their point name and returns the first one of the class. If none
   * matches it returns null, and separated then fails with a NullPointerException.
   */
  private LineMarkerProvider provider(Class<?> providerClass) {
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.codeInsight.lineMarkerProvider")) {
      if (providerClass.isInstance(extension)) return (LineMarkerProvider)extension;
    }
    return null;
  }

  /** Which block calls of the text get a separator from the provider. */
  private List<String> separated(Class<?> providerClass, String text) {
    // The file is named calc_test.rb. Block calls are visited in tree order, and each one with a
    // marker is recorded by the first line of its text.
    final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("calc_test.rb", RubyLanguage.INSTANCE, text);
    final List<String> result = new ArrayList<String>();
    for (RBlockCall call : PsiTreeUtil.findChildrenOfType(file, RBlockCall.class)) {
      if (provider(providerClass).getLineMarkerInfo(call) != null) result.add(call.getText().split("\n")[0]);
    }
    return result;
  }

  @Test
  public void testsAreSeparated() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    // This is an application-wide setting, so it is set before any query and turned back off in
    // finally so that later tests do not inherit it.
    DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS = true;
    try {
      // Trace: test "a" gets no marker, test "b" gets one, and foo, which is not a test, gets
      // none.
      assertEquals("[test \"b\" do]", separated(TestUnitLineMarkerProvider.class, "test \"a\" do\nend\ntest \"b\" do\nend\nfoo do\nend\n").toString());
      // For Shoulda, a context block counts as a test boundary, just like should.
      assertEquals("[should \"b\" do, context \"c\" do]",
                   separated(ShouldaLineMarkerProvider.class, "should \"a\" do\nend\nshould \"b\" do\nend\ncontext \"c\" do\nend\nfoo do\nend\n").toString());
      assertEquals("[it \"b\" do]", separated(RSpecLineMarkerProvider.class, "it \"a\" do\nend\nit \"b\" do\nend\nfoo do\nend\n").toString());
    }
    finally {
      DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS = false;
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
