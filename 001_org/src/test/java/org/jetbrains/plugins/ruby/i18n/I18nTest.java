/*
 * Drives the i18n annotator, folding builder, key inspection with its quick fix, declaration
 * searcher, usage providers and reference search through the extensions of the started program,
 * each looked up by point name and class. Setup writes a small Rails layout before starting, so
 * the project opens with an application file, an English locale, a second locale whose file name
 * does not match its locale, and a helper calling t with three keys. Tests read PSI through psi,
 * which refreshes the file system first, so files written during a test are found as well.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.idea.Launcher;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementVisitor;

import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageViewLongNameLocation;
import org.jetbrains.plugins.ruby.i18n.findUsages.I18nElementDescriptionProvider;
import org.jetbrains.plugins.ruby.i18n.findUsages.I18nFindUsagesHandlerFactory;
import org.jetbrains.plugins.ruby.i18n.findUsages.I18nKeyReferenceSearch;
import org.jetbrains.plugins.ruby.i18n.findUsages.I18nRubyFindUsagesProvider;
import org.jetbrains.plugins.ruby.i18n.findUsages.I18nYAMLFindUsagesHandler;
import org.jetbrains.plugins.ruby.i18n.findUsages.I18nYAMLFindUsagesProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.yaml.psi.YAMLKeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.i18n.annotator.I18nYAMLAnnotator;
import org.jetbrains.plugins.ruby.i18n.folding.I18nFoldingBuilder;
import org.jetbrains.plugins.ruby.i18n.inspection.I18nKeyInspection;
import org.jetbrains.plugins.ruby.i18n.inspection.quickfixes.I18nCreatePropertyQuickFix;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The i18n jobs as the launcher registers them, over a Rails application with two locale files.
 */
public class I18nTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Module module;

  @Before
  public void setUp() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "config/application.rb", "module Blog\n  class Application\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "config/locales/en.yml", "en:\n  hello: Hello\n  users:\n    title: People\n");
    // The file is named fr but its root key is de, which the annotator test expects to be
    // reported; it defines hello for de but not users.title.
    RubyTestHelper.write(folder.getRoot(), "config/locales/fr.yml", "de:\n  hello: Hallo\n");
    // The three keys are defined in both locales (hello), only in English (users.title) and
    // nowhere (nope).
    RubyTestHelper.write(folder.getRoot(), "app/helpers/greeting.rb", "t('users.title')\nt('hello')\nt('nope')\n");
    launcher = Launcher.start(folder.getRoot());
    module = RubyTestHelper.railsModule(launcher);
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  /**
   * Refreshes the virtual file system for the path before the lookup, so files written after the
   * launcher started are found too.
   */
  private PsiFile psi(String path) {
    return PsiManager.getInstance(launcher.getProject())
      .findFile(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(folder.getRoot(), path)));
  }

  @SuppressWarnings("unchecked")
  private <T> T extension(String point, Class<T> type) {
    for (Object each : launcher.getApplication().getExtensions(point)) {
      if (type.isInstance(each)) return (T)each;
    }
    // Fails with the class and point named, instead of returning null to the caller.
    throw new AssertionError(type + " is not registered as " + point);
  }

  @Test
  public void annotatorWarnsWhenFileNameMissesTheLocale() {
    I18nYAMLAnnotator annotator = extension("com.intellij.annotator", I18nYAMLAnnotator.class);
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    annotator.annotate(psi("config/locales/en.yml"), holder);
    // The English file's name contains its locale en, so nothing is added.
    assertTrue(holder.isEmpty());
    annotator.annotate(psi("config/locales/fr.yml"), holder);
    assertEquals(1, holder.size());
    // The same holder keeps collecting, so the size of one counts only the fr.yml warning.
    assertEquals("The name of a locale file should contain its locale 'de'", holder.get(0).getMessage());
  }

  @Test
  public void foldsCallsWhoseKeyHasOneTranslation() {
    I18nFoldingBuilder builder = extension("com.intellij.lang.foldingBuilder", I18nFoldingBuilder.class);
    FoldingDescriptor[] regions = builder.buildFoldRegions(psi("app/helpers/greeting.rb"), null, false);
    // Only users.title folds, because it has exactly one translation: hello has two and nope has
    // none.
    assertEquals(1, regions.length);
    assertEquals("t('users.title')", regions[0].getElement().getText());
    // The placeholder is the single translation, in quotes.
    assertEquals("\"People\"", builder.getPlaceholderText(regions[0].getElement()));
  }

  @Test
  public void inspectionReportsKeysAndQuickFixAddsThem() {
    LocalInspectionTool tool = extension("com.intellij.localInspection", I18nKeyInspection.class);
    PsiFile file = psi("app/helpers/greeting.rb");
    List<ProblemDescriptor> problems = inspect(tool, file);
    // hello is defined in both locales and yields no problem; the problems come in the order the
    // visitor meets the calls in the file.
    assertEquals(2, problems.size());
    assertEquals("Key 'users.title' is not defined in every locale", problems.get(0).getDescriptionTemplate());
    assertEquals("Key 'nope' is not found", problems.get(1).getDescriptionTemplate());

    // Puts the locale, key and value on the file under the fix's test key before the fix is
    // applied.
    file.putUserData(I18nCreatePropertyQuickFix.TEST_VALUES, Trinity.create("de", "users.title", "Leute"));
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // The fix writes the key into fr.yml, the file whose root is de, so inspecting again leaves
    // only the nope problem.
    assertTrue(psi("config/locales/fr.yml").getText().contains("title: \"Leute\""));
    assertEquals(1, inspect(tool, file).size());
  }

  /**
   * Passes every element of the tree to the tool's visitor, a parent before its children, and
   * returns the problems in the order they were registered.
   */
  private static List<ProblemDescriptor> inspect(LocalInspectionTool tool, PsiFile file) {
    final ProblemsHolder holder = new ProblemsHolder(file, true);
    final PsiElementVisitor visitor = tool.buildVisitor(holder, true);
    file.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        element.accept(visitor);
        // The super call continues into the children; without it only the file node would be
        // visited.
        super.visitElement(element);
      }
    });
    return holder.getResults();
  }

  @Test
  public void usagesOfRubyAndYAMLKeysAreFoundInCodeAndViews() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "config/locales/en.rb", "{ :en => { :greeting => 'Hi' } }\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/show.html.erb", "<p><%= t(:hello) %></p>\n<%= t(:greeting) %>\n");
    PsiFile rubyLocale = psi("config/locales/en.rb");
    PsiFile yaml = psi("config/locales/en.yml");
    // The Ruby hash key greeting is found both in the view and in the locale hash itself.
    assertEquals("[t(:greeting) in show.html.erb, :greeting in en.rb]",
                 usages(PsiTreeUtil.getParentOfType(rubyLocale.findElementAt(rubyLocale.getText().indexOf("greeting")), RAssoc.class)));
    assertEquals("[t('hello') in greeting.rb, t(:hello) in show.html.erb]",
                 usages(PsiTreeUtil.getParentOfType(yaml.findElementAt(yaml.getText().indexOf("hello")), YAMLKeyValue.class)));
  }

  /**
   * Runs the handler that the registered factory creates for the key and records each usage as its
   * text and file name, in the order the handler reports them.
   */
  private String usages(PsiElement key) {
    List<String> result = new ArrayList<String>();
    extension("com.intellij.findUsagesHandlerFactory", I18nFindUsagesHandlerFactory.class).createFindUsagesHandler(key, false).processElementUsages(
      key, usage -> result.add(usage.getElement().getText() + " in " + usage.getElement().getContainingFile().getName()), new FindUsagesOptions(launcher.getProject()));
    return result.toString();
  }

  @Test
  public void keysAreDeclaredDescribedAndFoundInCode() throws Exception {
    PsiFile locale = psi("config/locales/en.yml");
    PsiElement titleLeaf = locale.findElementAt(locale.getText().indexOf("title"));
    YAMLKeyValue title = PsiTreeUtil.getParentOfType(titleLeaf, YAMLKeyValue.class);
    List<Object> declared = new ArrayList<Object>();
    extension("com.intellij.pom.declarationSearcher", I18nDeclarationSearcher.class).findDeclarationsAt(titleLeaf, 0, declared::add);
    // A key inside a locale file is declared by its own YAML key-value.
    assertEquals(List.of(title), declared);
    RubyTestHelper.write(folder.getRoot(), "config/database.yml", "development:\n  adapter: sqlite3\n");
    PsiFile config = psi("config/database.yml");
    declared.clear();
    extension("com.intellij.pom.declarationSearcher", I18nDeclarationSearcher.class)
      .findDeclarationsAt(config.findElementAt(config.getText().indexOf("adapter")), 0, declared::add);
    // A YAML file outside the locales folder yields no declaration.
    assertEquals(List.of(), declared);

    // The descriptive name is the full dotted path, with the locale first.
    assertEquals("'en.users.title'", extension("com.intellij.lang.findUsagesProvider", I18nYAMLFindUsagesProvider.class).getDescriptiveName(title));
    assertEquals("property key 'en.users.title'", extension("com.intellij.elementDescriptionProvider", I18nElementDescriptionProvider.class)
      .getElementDescription(title, UsageViewLongNameLocation.INSTANCE));
    I18nFindUsagesHandlerFactory factory = extension("com.intellij.findUsagesHandlerFactory", I18nFindUsagesHandlerFactory.class);
    // Both checks share one assertion: the factory accepts the key, and the handler it creates for
    // a YAML key is the YAML handler.
    assertTrue(factory.canFindUsages(title) && factory.createFindUsagesHandler(title, false) instanceof I18nYAMLFindUsagesHandler);

    List<PsiReference> found = new ArrayList<PsiReference>();
    extension("com.intellij.referencesSearch", I18nKeyReferenceSearch.class).execute(
      new ReferencesSearch.SearchParameters(title, GlobalSearchScope.projectScope(launcher.getProject()), false), found::add);
    // Only the t('users.title') call in the helper refers to the key.
    assertEquals(1, found.size());
    assertEquals("greeting.rb", found.get(0).getElement().getContainingFile().getName());

    // Here the keys are strings rather than symbols, and the locale prefix comes from the outer
    // key.
    RubyTestHelper.write(folder.getRoot(), "config/locales/de.rb", "{'de' => {'bye' => 'Tschuess'}}\n");
    PsiFile rubyLocale = psi("config/locales/de.rb");
    RAssoc bye = PsiTreeUtil.getParentOfType(rubyLocale.findElementAt(rubyLocale.getText().indexOf("bye")), RAssoc.class);
    I18nRubyFindUsagesProvider rubyProvider = extension("com.intellij.lang.findUsagesProvider", I18nRubyFindUsagesProvider.class);
    assertTrue(rubyProvider.canFindUsagesFor(bye));
    assertEquals("'de.bye'", rubyProvider.getDescriptiveName(bye));
  }
}
