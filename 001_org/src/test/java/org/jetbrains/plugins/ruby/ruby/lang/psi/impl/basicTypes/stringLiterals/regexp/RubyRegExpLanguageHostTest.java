/*
 * Checks the regexp language host registered for Ruby. The host must accept named groups and named
 * back references only when the hosting Ruby file is at level RUBY19, must reject them at RUBY18,
 * and must accept or reject Unicode category names. namedGroupSupport builds a fresh file for each
 * level and asks the host about the group and the reference in its injected regexp.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.intellij.lang.regexp.RegExpLanguageHost;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyRegExpLanguageHostTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void namedGroupsFromRuby19OnAndRubyProperties() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // Index 0 is the first host registered under this extension point; the test relies on it
      // being the Ruby host.
      final RegExpLanguageHost host = (RegExpLanguageHost)launcher.getApplication().getExtensions("com.intellij.regExpLanguageHost").get(0);
      // Each result string is "[group, reference]", so RUBY19 must allow both forms and RUBY18
      // must allow neither.
      assertEquals("[true, true]", namedGroupSupport(launcher, host, LanguageLevel.RUBY19));
      assertEquals("[false, false]", namedGroupSupport(launcher, host, LanguageLevel.RUBY18));
      // A category prefixed with "^" is accepted, while a made-up name such as "Foo" is rejected.
      assertTrue(host.isValidCategory("^greek"));
      assertFalse(host.isValidCategory("Foo"));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  /** Whether the host allows the named group and the reference to it in a regexp of a file at the level. */
  private static String namedGroupSupport(Launcher launcher, RegExpLanguageHost host, LanguageLevel level) {
    // The regexp declares a named group y and then refers back to it with "\k<y>", which gives one
    // node for each syntax the host is asked about.
    final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, "a = /(?<y>\\d+)-\\k<y>/\n");
    // The level is stored in the file's user data before the injected PSI is requested, which is
    // how the host gets the level it is checking.
    file.putUserData(RFileImpl.LANGUAGE_LEVEL, level);
    final RRegexpLiteralImpl regexp = PsiTreeUtil.findChildOfType(file, RRegexpLiteralImpl.class);
    // The first injected file's root is the regexp PSI; the group and reference nodes are searched
    // for inside it.
    final PsiElement injected = InjectedLanguageManager.getInstance(launcher.getProject()).getInjectedPsiFiles(regexp).get(0).first;
    return "[" + host.supportsNamedGroupSyntax(PsiTreeUtil.findChildOfType(injected, RegExpGroup.class)) + ", " +
           host.supportsNamedGroupRefSyntax(PsiTreeUtil.findChildOfType(injected, RegExpNamedGroupRef.class)) + "]";
  }
}
