/*
 * Checks the parameter definitions and completion that Bundler's Gemfile DSL gives to gem
 * arguments. The helpers locate the call and value at an offset, match the arguments against the
 * definition "Bundler::Dsl::gem" and return the definition of that value, which the first test
 * checks for type, inspection result and resolution. The second test declares the DSL in a file
 * and checks completion of symbols after "source" and after "gem". In the first test, offsets are
 * taken with indexOf on the text, so each points at the first character of a symbol or string.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.CARET;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.complete;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.file;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.GemRefParam;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatch;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.HashSet;

public class BundlerParamDefProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void gemArgumentsFollowBundlersDefinitions() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The Gemfile declares a group :assets, then a gem that uses both :platform and :group, then
      // a gem with an unknown platform :vms.
      final String text = "group :assets do\nend\ngem 'rails', :platform => :jruby, :group => :assets\ngem 'x', :platform => :vms\n";
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("Gemfile.rb", RubyLanguage.INSTANCE, text);
      // This first ":assets" is the one in the group declaration.
      final RSymbol assets = symbolAt(file, text.indexOf(":assets"));

      // One past the quote lands inside the 'rails' string, whose definition is a gem reference.
      assertTrue(paramDef(file, text.indexOf("'rails'") + 1) instanceof GemRefParam);
      // :jruby is a known platform, so inspection returns OK.
      assertEquals(InspectionResult.Type.OK, inspect(file, text.indexOf(":jruby")));
      // :vms is not known and gets NOT_APPLICABLE.
      assertEquals(InspectionResult.Type.NOT_APPLICABLE, inspect(file, text.indexOf(":vms")));
      // Searching from "rails" finds the ":assets" given as the gem's group.
      final int group = text.indexOf(":assets", text.indexOf("rails"));
      // The group value resolves to the very symbol of the group declaration.
      assertSame(assets, paramDef(file, group).resolveReference(context(file, group)));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void gemfileArgumentsAreCompleted() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // the DSL as the bundler gem declares it
      file(launcher, "bundler/dsl.rb", "module Bundler\n  class Dsl\n    def source(source, options = {})\n    end\n    def gem(name, *args)\n    end\n  end\nend\n");
      // Completing ":ru" after source offers exactly rubygems and rubyforge, in that order.
      assertEquals(Arrays.asList("rubygems", "rubyforge"), complete(file(launcher, "Gemfile", "source :ru" + CARET + "\n")));
      // Compared as sets because the order of group and groups is not asserted.
      assertEquals(new HashSet<String>(Arrays.asList("group", "groups")), new HashSet<String>(complete(file(launcher, "Gemfile", "gem 'rack', :gr" + CARET + "\n"))));
      // containsAll is used because more option names than these three are offered.
      assertTrue(complete(file(launcher, "Gemfile", "gem 'rack', :" + CARET + "\n")).containsAll(Arrays.asList("git", "branch", "require")));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  /**
   * The element one past the offset lies inside the symbol, past its colon.
   */
  private static RSymbol symbolAt(PsiFile file, int offset) {
    return PsiTreeUtil.getParentOfType(file.findElementAt(offset + 1), RSymbol.class);
  }

  private static ParamContext context(PsiFile file, int offset) {
    // First looks one past the offset, which for a symbol lands inside its name.
    RPsiElement value = PsiTreeUtil.getParentOfType(file.findElementAt(offset + 1), RPsiElement.class);
    // If that does not give a symbol, it falls back to the element at the offset itself; for the
    // string 'rails' both give the string.
    if (!(value instanceof RSymbol)) value = PsiTreeUtil.getParentOfType(file.findElementAt(offset), RPsiElement.class);
    // The context pairs the value with the call that encloses it.
    return new ParamContext(PsiTreeUtil.getParentOfType(value, RCall.class), value);
  }

  /** The definition Bundler's gem method gives the argument at the offset. */
  private static ParamDef paramDef(PsiFile file, int offset) {
    final ParamContext context = context(file, offset);
    final RCall call = context.getCall();
    // Matches the call's arguments against the gem definition, starting at argument 0 with the
    // empty match; the first match that finds a definition for the value wins.
    for (ParamDefMatch match : ParamDefManager.getInstance().getParamDefExpression("Bundler::Dsl::gem")
      .match(call.getArguments(), 0, ParamDefMatch.EMPTY)) {
      final ParamDef paramDef = match.find(context.getValueElement());
      if (paramDef != null) return paramDef;
    }
    // The test fails if no match gives the value a definition.
    throw new AssertionError("no definition at " + offset);
  }

  private static InspectionResult.Type inspect(PsiFile file, int offset) {
    // Asks the value's definition to inspect it in the same context and returns only the result
    // type.
    return paramDef(file, offset).inspectReference(context(file, offset)).getType();
  }
}
