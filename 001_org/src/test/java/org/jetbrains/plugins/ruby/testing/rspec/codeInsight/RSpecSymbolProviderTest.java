/*
 * First checks that both the RSpec symbol provider and the RSpec type provider are registered.
 * Then it parses a helper spec with two top-level describe groups. The static lookups of
 * RSpecSymbolProvider are asked which helper module a group names, either by its module-like
 * description or through a helper_name call.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.idea.Launcher;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RSpecSymbolProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void helperSpecsNameTheirHelperModule() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The flags are ORed over all extensions, so the order of registration does not matter.
      boolean symbolProvider = false;
      for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
        symbolProvider |= provider instanceof RSpecSymbolProvider;
      }
      boolean typeProvider = false;
      for (RubyTypeProvider provider : Extensions.getExtensions(RubyTypeProvider.EP_NAME)) {
        typeProvider |= provider instanceof RSpecTypeProvider;
      }
      assertTrue(symbolProvider && typeProvider);

      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "users_helper_spec.rb", RubyLanguage.INSTANCE,
        "describe UsersHelper do\n  describe \"#name\" do\n    it \"works\" do\n    end\n  end\nend\n" +
        "describe \"admin\" do\n  helper_name \"admin_users\"\n  it \"works\" do\n  end\nend\n");
      // In tree order: 0 is describe UsersHelper, 1 is describe "#name", 2 is its it, 3 is
      // describe "admin" and 4 is its it; helper_name has no block, so it is not in the list.
      final List<RBlockCall> calls = new ArrayList<RBlockCall>(PsiTreeUtil.findChildrenOfType(file, RBlockCall.class));
      // From the inner group "#name" the lookup reaches the enclosing group's name UsersHelper.
      // That group has no helper_name call, so the second lookup returns null.
      assertEquals("UsersHelper", RSpecSymbolProvider.findGroupWithExplicitlyModuleLikeName(calls.get(1)));
      assertNull(RSpecSymbolProvider.getHelperSpecifiedByHelperNameCall(calls.get(1)));
      // helper_name "admin_users" becomes AdminUsersHelper, while the string description "admin"
      // is not taken as a module-like name.
      assertEquals("AdminUsersHelper", RSpecSymbolProvider.getHelperSpecifiedByHelperNameCall(calls.get(3)));
      assertNull(RSpecSymbolProvider.findGroupWithExplicitlyModuleLikeName(calls.get(3)));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
