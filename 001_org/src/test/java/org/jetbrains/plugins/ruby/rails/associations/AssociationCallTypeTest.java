/*
 * Builds a Rails application with a model LineItem and an Order holding has_many :line_items and
 * has_one :line_item, then checks that the symbol argument of has_many resolves to the LineItem
 * class and that a reference search from that class finds both calls. The inflections initializer
 * forms plurals by appending s and singulars by dropping a trailing s, and the module file under
 * .idea declares a ruby_on_rails facet whose home URL is the temporary folder. Project and
 * application are disposed in a finally block, so a failed assertion still shuts them down.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The name of an association refers to its model, and the Rails searches for the model find it.
 */
public class AssociationCallTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theAssociationNameRefersToTheModelAndIsFoundFromIt() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "config/application.rb", "module Shop\n  class Application < Rails::Application\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "config/initializers/inflections.rb",
          "ActiveSupport::Inflector.inflections do |inflect|\n  inflect.plural /$/, 's'\n  inflect.singular /s$/i, ''\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/models/line_item.rb", "class LineItem < ActiveRecord::Base\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/models/order.rb", "class Order < ActiveRecord::Base\n  has_many :line_items\n  has_one :line_item\nend\n");
    RubyTestHelper.write(folder.getRoot(), ".idea/" + folder.getRoot().getName() + ".iml",
          "<module type=\"RUBY_MODULE\" version=\"4\"><component name=\"FacetManager\"><facet type=\"ruby_on_rails\" name=\"Ruby on Rails\">" +
          "<configuration><option name=\"RAILS_APPLICATION_HOME_URL\" value=\"file://" + folder.getRoot().getPath() + "\"/></configuration></facet></component></module>");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      PsiManager manager = PsiManager.getInstance(launcher.getProject());
      RClass lineItem = PsiTreeUtil.findChildOfType(manager.findFile(launcher.getProject().getBaseDir().findFileByRelativePath("app/models/line_item.rb")), RClass.class);
      PsiFile order = manager.findFile(launcher.getProject().getBaseDir().findFileByRelativePath("app/models/order.rb"));
      // The first RCall found in order.rb is has_many, since it comes before has_one in the
      // source.
      RCall hasMany = PsiTreeUtil.findChildrenOfType(order, RCall.class).iterator().next();
      // The last reference of the call is taken as the one on the association name; its range
      // within the call text must cover exactly line_items.
      PsiReference reference = hasMany.getReferences()[hasMany.getReferences().length - 1];
      assertEquals("line_items", reference.getRangeInElement().substring(hasMany.getText()));
      assertSame(lineItem, reference.resolve());
      List<String> found = new ArrayList<String>();
      for (PsiReference each : ReferencesSearch.search(lineItem).findAll()) {
        // Only references inside order.rb are kept, each recorded by the text of its whole
        // element, which here is the full association call.
        if (each.getElement().getContainingFile() == order) found.add(each.getElement().getText());
      }
      // The expected list puts has_one first, so the test also fixes the order in which findAll
      // returns the two references.
      assertEquals("[has_one :line_item, has_many :line_items]", found.toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
