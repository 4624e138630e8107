/*
 * Checks the registry of dynamic methods. Methods registered under a module name are found by the
 * last part of that name. A list tied to a gem that is not present yields no methods, and clear()
 * removes every registration.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.idea.Launcher;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.*;

public class RubyDynamicExtensionsManagerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void dynamicMethodsAreFoundByOwnerAndKeptOnlyWithTheirGem() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyDynamicExtensionsManager manager = RubyDynamicExtensionsManager.getInstance();
      // Two methods are registered on ActiveRecord::Base as class methods. A resolve target is
      // given but no gem dependency. Their names come back in the order given here.
      manager.registerDynamicMethods("ActiveRecord::Base", Type.CLASS_METHOD, new ResolveTargetDescriptor("ActiveRecord::Base.find"), null, "find_by", "find_all_by");
      // This list depends on a gem named no_such_gem. It still counts toward the two lists
      // returned below, but the names gathered at the end show it contributes no methods to this
      // project.
      manager.registerDynamicMethods("Other::Base", Type.INSTANCE_METHOD, null, GemDependency.create(new org.jdom.Element("dependency").setAttribute("name", "no_such_gem")), "foo");
      // "Base" finds both owners, while "Record" finds neither. "Record" is a substring of
      // ActiveRecord::Base, so the lookup does not match arbitrary substrings.
      Collection<DynamicMethodList> lists = manager.getDynamicMethods("Base");
      assertEquals(2, lists.size());
      List<String> names = new ArrayList<String>();
      for (DynamicMethodList list : lists) {
        for (DynamicMethod method : list.getMethods(launcher.getProject())) {
          names.add(list.getQualifiedModuleName() + "." + method.getName());
        }
      }
      assertEquals("[ActiveRecord::Base.find_by, ActiveRecord::Base.find_all_by]", names.toString());
      assertTrue(manager.getDynamicMethods("Record").isEmpty());
      // After clear(), the same lookup that found two lists comes back empty.
      manager.clear();
      assertTrue(manager.getDynamicMethods("Base").isEmpty());
    }
    finally {
      // The project is disposed before the application that owns it.
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
