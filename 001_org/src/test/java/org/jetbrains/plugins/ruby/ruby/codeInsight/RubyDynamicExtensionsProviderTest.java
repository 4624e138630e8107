/*
 * Checks that methods declared by the test class's rb/scripts files become symbols of a real Ruby
 * class. First it finds the registered RubyDynamicExtensionsProvider among the symbol providers
 * and asks it for the dynamic members of Shop. Then it resolves one of those members through the
 * normal hierarchy lookup. A second test shows that a scripted return type flows into type
 * inference of a call.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.idea.Launcher;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RubyDynamicExtensionsProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void membersTheScriptsDeclareAreSymbolsOfTheirClass() throws Exception {
    // rb/scripts/shop_extensions.yml of the test classes declares two instance methods of Shop
    RubyUtil.addScriptBasePathForClass(RubyDynamicExtensionsProviderTest.class);
    // shop.rb is written before the launcher starts, so the project finds it in its base folder
    // through findChild below.
    Files.writeString(new File(folder.getRoot(), "shop.rb").toPath(), "class Shop\nend\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubySymbolProvider provider = null;
      // The loop keeps the last matching provider. If none is registered, provider stays null.
      for (RubySymbolProvider extension : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
        if (extension instanceof RubyDynamicExtensionsProvider) provider = extension;
      }
      RClass shop = PsiTreeUtil.findChildrenOfType(PsiManager.getInstance(launcher.getProject())
        .findFile(launcher.getProject().getBaseDir().findChild("shop.rb")), RClass.class).iterator().next();
      // The Shop class's own symbol is the container whose dynamic members are asked for.
      Symbol symbol = SymbolUtil.getSymbolByContainer(shop);
      List<String> names = new ArrayList<String>();
      // The callback gathers each offered symbol's name in the order the provider hands them out.
      // The call returns true.
      assertTrue(provider.processDynamicSymbols(symbol, shop, "Shop", s -> names.add(s.getName())));
      assertEquals("[open_shop, close_shop]", names.toString());
      // The scripted method is found as an instance method by the ordinary hierarchy search. Its
      // PSI element is the Shop class itself, since no def of open_shop exists in source.
      assertSame(shop, SymbolUtil.findSymbolInHierarchy(symbol, "open_shop",
        org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types.METHODS, org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context.INSTANCE, null).getPsiElement());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void aMethodTypeTheScriptsDeclareTypesTheCall() throws Exception {
    // the scripts give Shop#open_shop the type String
    RubyUtil.addScriptBasePathForClass(RubyDynamicExtensionsProviderTest.class);
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // Declares a String class in the project, so the type the scripts give can be shown as
      // "String".
      CodeInsightTestUtil.file(launcher, "core.rb", "class String\nend\n");
      // s is typed by Shop.new, and o takes the result of s.open_shop.
      PsiFile file = CodeInsightTestUtil.file(launcher, "shop.rb", "class Shop\nend\ns = Shop.new\no = s.open_shop\no\n");
      // The first "o\n" in the text is the last line, the bare read of o. It is not a tail of
      // "Shop" or "open_shop", whose next characters differ.
      assertEquals("String", CodeInsightTestUtil.expression(file, "o\n").getType().getPresentableName());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
