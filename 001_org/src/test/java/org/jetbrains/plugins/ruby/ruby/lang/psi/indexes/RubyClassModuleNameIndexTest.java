package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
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
    Files.write(new File(folder.getRoot(), "a.rb").toPath(),
                "module Outer\n  class Foo < Bar\n    # @deprecated\n    def run\n    end\n  end\nend\n".getBytes(StandardCharsets.UTF_8));
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      final GlobalSearchScope scope = GlobalSearchScope.allScope(project);
      final Collection<RContainer> foo = RubyClassModuleNameIndex.find(project, "Foo", scope);
      assertEquals(1, foo.size());
      final RClass rClass = (RClass)foo.iterator().next();
      assertTrue(RubyClassModuleNameIndex.find(project, "Outer", scope).iterator().next() instanceof RModule);
      assertEquals(foo, RubyInheritanceIndex.find(project, "Bar", scope));
      assertEquals("Outer::Foo", rClass.getQualifiedName());
      assertEquals(rClass, SymbolUtil.findSymbol(project, Type.CLASS, "Outer::Foo", null).getPsiElement());
      assertTrue(rClass.getMethods().get(0).isDeprecated());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
