/*
 * Writes a Mongoid stub and a file with two classes, one including Mongoid::Document and one not,
 * then opens the folder. It picks MongoidSymbolProvider out of the registered RubySymbolProvider
 * extensions. The first "name" lies inside Person, so its scope must be a MongoDocumentSymbol
 * named Person whose first implicit include is Mongoid. The last "name" lies inside Plain, and
 * that must get no scope.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.idea.Launcher;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class MongoidSymbolProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aClassIncludingMongoidDocumentIsADocument() throws Exception {
    Files.writeString(new File(folder.getRoot(), "mongoid.rb").toPath(), "module Mongoid\n  module Document\n  end\nend\n");
    Files.writeString(new File(folder.getRoot(), "person.rb").toPath(),
                      "class Person\n  include Mongoid::Document\n  def name\n  end\nend\nclass Plain\n  def name\n  end\nend\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubySymbolProvider provider = null;
      // The loop keeps the last matching extension; if none matches, provider stays null and the
      // calls below fail.
      for (RubySymbolProvider extension : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
        if (extension instanceof MongoidSymbolProvider) provider = extension;
      }
      PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findChild("person.rb"));
      // indexOf lands in Person's method because Person's body comes before Plain's in the text.
      Symbol document = provider.getSymbolScope(file.findElementAt(file.getText().indexOf("name")));
      assertTrue(document instanceof MongoDocumentSymbol);
      assertEquals("Person", document.getName());
      assertEquals("Mongoid", ((MongoDocumentSymbol) document).getImplicitIncludes().iterator().next().getName());
      // lastIndexOf lands in Plain, which includes nothing, so the provider returns null for it.
      assertNull(provider.getSymbolScope(file.findElementAt(file.getText().lastIndexOf("name"))));
    }
    finally {
      // The project is disposed before the application that owns it.
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
