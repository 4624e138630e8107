/*
 * Checks the stub-based indexes over classes and modules in files that are written to a temporary
 * folder before the launcher opens it as a project. The first test uses one file to cover lookup
 * by short name, inheritance lookup, qualified names, symbol lookup, documentation tags,
 * deprecation, a Struct.new superclass and navigation. The second resolves a qualified superclass
 * defined in another file. The third checks that include and class_eval calls made on a class
 * elsewhere are indexed under the class's short name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyClassModuleNameIndexTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void classesAndModulesAreFoundByNameThroughTheirStubs() throws Exception {
    final String text = "module Outer\n  # @attr_reader [String] title the title\n  class Foo < Bar\n    class << self\n    end\n\n    # @deprecated\n    def run\n    end\n  end\n" +
                        "  class Point < Struct.new(:x, :y)\n  end\nend\n";
    Files.write(new File(folder.getRoot(), "a.rb").toPath(), text.getBytes(StandardCharsets.UTF_8));
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      final GlobalSearchScope scope = GlobalSearchScope.allScope(project);
      // "Foo" is found exactly once: the class << self block inside Foo adds no entry of its own.
      final Collection<RContainer> foo = RubyClassModuleNameIndex.find(project, "Foo", scope);
      assertEquals(1, foo.size());
      final RClass rClass = (RClass)foo.iterator().next();
      assertTrue(RubyClassModuleNameIndex.find(project, "Outer", scope).iterator().next() instanceof RModule);
      // The inheritance index is keyed by the superclass name as written, "Bar", and returns the
      // same single class.
      assertEquals(foo, RubyInheritanceIndex.find(project, "Bar", scope));
      assertEquals("Outer::Foo", rClass.getQualifiedName());
      // Looking up the qualified name "Outer::Foo" as a CLASS symbol leads back to the same PSI
      // class.
      assertEquals(rClass, SymbolUtil.findSymbol(project, Type.CLASS, "Outer::Foo", null).getPsiElement());
      // get(0) is run, and the # @deprecated comment directly above it marks it deprecated.
      assertTrue(rClass.getMethods().get(0).isDeprecated());
      // The # @attr_reader [String] title line above Foo yields one documentation symbol, whose
      // name is only "title".
      assertEquals("title", rClass.getDocumentationSymbols().iterator().next().getName());
      assertEquals(1, rClass.getDocumentationSymbols().size());
      final RClass point = (RClass)RubyClassModuleNameIndex.find(project, "Point", scope).iterator().next();
      // For the superclass Struct.new(:x, :y), getSuperClassValue returns the member symbol names
      // x and y as a set.
      assertEquals(new HashSet<String>(Arrays.asList("x", "y")), point.getSuperClassValue());
      rClass.navigate(true);
      // navigate(true) opens an editor, and the caret lands on the class name at "Foo <" rather
      // than on the class keyword.
      assertEquals(text.indexOf("Foo <"), FileEditorManager.getInstance(project).getSelectedTextEditor().getCaretModel().getOffset());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void qualifiedSuperClassInAnotherFileResolves() throws Exception {
    Files.write(new File(folder.getRoot(), "base.rb").toPath(), "module ActiveRecord\n  class Base\n  end\nend\n".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(folder.getRoot(), "post.rb").toPath(), "class Post < ActiveRecord::Base\nend\n".getBytes(StandardCharsets.UTF_8));
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      final RClass post = (RClass)RubyClassModuleNameIndex.find(project, "Post", GlobalSearchScope.allScope(project)).iterator().next();
      // Post's superclass ActiveRecord::Base is defined only in base.rb, so resolving it crosses
      // files. get(0) is the first candidate returned.
      assertEquals("ActiveRecord::Base", post.resolveSuperClass(post).get(0).getQualifiedName());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void includeAndClassEvalOnAClassAreIndexedUnderItsName() throws Exception {
    Files.write(new File(folder.getRoot(), "zoo.rb").toPath(), "module Zoo\n  class Dog\n  end\nend\n".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(folder.getRoot(), "walk.rb").toPath(), ("module Walk\nend\nZoo::Dog.include Walk\n" +
      "module Zoo\n  Dog.class_eval do\n    def bark\n    end\n  end\nend\n").getBytes(StandardCharsets.UTF_8));
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      final GlobalSearchScope scope = GlobalSearchScope.allScope(project);
      // The call Zoo::Dog.include Walk is indexed under the last segment of its receiver, "Dog".
      assertEquals("Zoo::Dog.include Walk", RubyIncludeExtendIndex.find(project, "Dog", scope).iterator().next().getText());
      assertEquals(1, RubyClassEvalIndex.find(project, "Dog", scope).size());
      // bark is defined in a class_eval block in walk.rb, yet it shows up among the methods of the
      // Zoo::Dog class symbol.
      assertEquals("bark", SymbolUtil.findSymbol(project, Type.CLASS, "Zoo::Dog", null).getChildren(Types.METHODS, null).get(0).getName());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
