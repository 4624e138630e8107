/*
 * Builds standalone symbols of five kinds and asks each lookup context whether it accepts them. It
 * covers the instance, class and mixed contexts. It also covers the context that INSTANCE derives
 * for an extend inside an include, which rejects instance methods yet still accepts constants.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What a lookup accepts by the kind of the symbol and the access of the context: instances answer
 * to instance methods and accessors, classes to class methods, and fields, constants, classes and
 * modules are found either way.
 */
public class ContextTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void kindsAcceptedByAccess() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      // One symbol per kind is enough, because each assertion asks about a single kind in a single
      // context.
      final SymbolImpl instanceMethod = new SymbolImpl(project, "run", Type.INSTANCE_METHOD, null);
      final SymbolImpl reader = new SymbolImpl(project, "name", Type.FIELD_READER, null);
      final SymbolImpl classMethod = new SymbolImpl(project, "create", Type.CLASS_METHOD, null);
      final SymbolImpl field = new SymbolImpl(project, "@name", Type.INSTANCE_FIELD, null);
      final SymbolImpl constant = new SymbolImpl(project, "MAX", Type.CONSTANT, null);

      assertTrue(Context.INSTANCE.accept(instanceMethod));
      assertTrue(Context.INSTANCE.accept(reader));
      // INSTANCE rejects the class method, and CLASS below rejects the instance method, so for
      // methods the two contexts exclude each other.
      assertFalse(Context.INSTANCE.accept(classMethod));
      assertFalse(Context.CLASS.accept(instanceMethod));
      assertTrue(Context.CLASS.accept(classMethod));
      // MIXED accepts both method kinds.
      assertTrue(Context.MIXED.accept(instanceMethod) && Context.MIXED.accept(classMethod));
      // A field in a class context and a constant in an instance context are both accepted,
      // whatever the access.
      assertTrue(Context.CLASS.accept(field) && Context.INSTANCE.accept(constant));
      // The derived context rejects the instance method that INSTANCE itself accepted.
      assertFalse(Context.INSTANCE.getExtendInIncludeContext().accept(instanceMethod));
      assertTrue(Context.INSTANCE.getExtendInIncludeContext().accept(constant));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
