/*
 * Checks the Ruby line marker provider. Slow markers are gathered over every PSI element of a
 * file. An overridden class gets an overridden icon and tooltip, and an overriding method gets a
 * tooltip naming what it overrides. With method separators switched on, a class after the first
 * one gets a separator at the top. Both tests find the provider among the registered line marker
 * extensions.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.markup.SeparatorPlacement;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RubyLineMarkerProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void overriddenClassesGetMarksAndDeclarationsSeparators() throws Exception {
    File source = new File(folder.getRoot(), "a.rb");
    // A blank line separates the two classes, and B extends A.
    Files.write(source.toPath(), "class A\nend\n\nclass B < A\nend\n".getBytes("UTF-8"));
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      LineMarkerProvider provider = null;
      // This loop keeps the last matching extension, and assertNotNull fails the test if there is
      // none.
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.codeInsight.lineMarkerProvider")) {
        if (extension instanceof RubyLineMarkerProvider) provider = (LineMarkerProvider) extension;
      }
      assertNotNull(provider);
      PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(source));
      List<LineMarkerInfo> markers = new ArrayList<LineMarkerInfo>();
      // Every PSI element in the file is handed over at once, as the collecting call receives a
      // whole list.
      provider.collectSlowLineMarkers(new ArrayList<PsiElement>(PsiTreeUtil.findChildrenOfType(file, PsiElement.class)), markers);
      // Only A is overridden, by B, so there is exactly one marker. It sits on A's name, shown by
      // its text being "A".
      assertEquals(1, markers.size());
      assertEquals("A", markers.get(0).getElement().getText());
      assertSame(AllIcons.Gutter.OverridenMethod, markers.get(0).getIcon());
      assertTrue(markers.get(0).getLineMarkerTooltip(), markers.get(0).getLineMarkerTooltip().startsWith("Is overridden"));

      List<RClass> classes = new ArrayList<RClass>(PsiTreeUtil.findChildrenOfType(file, RClass.class));
      // The global setting is switched on for this block and set back to false in finally, so the
      // change does not leak into other tests.
      DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS = true;
      try {
        // The first class in the file gets no separator.
        assertNull(provider.getLineMarkerInfo(classes.get(0)));
        LineMarkerInfo separator = provider.getLineMarkerInfo(classes.get(1));
        assertSame(SeparatorPlacement.TOP, separator.separatorPlacement);
        // The separator starts at B's name, not at the class keyword. In "class A\nend\n\nclass B
        // < A\nend\n", that is offset 8 + 4 + 1 + 6 = 19.
        assertEquals(file.getText().indexOf("B < A"), separator.startOffset);
      }
      finally {
        DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS = false;
      }
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void anOverridingMethodGetsAMarkerOfWhatItOverrides() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // Shape declares area, and Drawable declares draw. Circle overrides one from its superclass
      // and one from an included module.
      CodeInsightTestUtil.file(launcher, "shape.rb", "class Shape\n  def area\n  end\nend\nmodule Drawable\n  def draw\n  end\nend\n");
      PsiFile file = CodeInsightTestUtil.file(launcher, "circle.rb", "class Circle < Shape\n  include Drawable\n  def area\n  end\n  def draw\n  end\nend\n");
      List<LineMarkerInfo> markers = new ArrayList<LineMarkerInfo>();
      provider(launcher).collectSlowLineMarkers(new ArrayList<PsiElement>(PsiTreeUtil.findChildrenOfType(file, PsiElement.class)), markers);
      // The two markers come in source order, area before draw.
      assertEquals(2, markers.size());
      assertEquals("area", markers.get(0).getElement().getText());
      // The tooltip for area names Shape, where the overridden method is declared.
      assertTrue(markers.get(0).getLineMarkerTooltip(), markers.get(0).getLineMarkerTooltip().contains("Shape"));
      // a method of an included module is overridden too
      assertEquals("draw", markers.get(1).getElement().getText());
      assertTrue(markers.get(1).getLineMarkerTooltip(), markers.get(1).getLineMarkerTooltip().contains("Drawable"));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  /**
   * Returns the first registered RubyLineMarkerProvider. The loop in the first test keeps the last
   * one instead.
   */
  private static LineMarkerProvider provider(Launcher launcher) {
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.codeInsight.lineMarkerProvider")) {
      if (extension instanceof RubyLineMarkerProvider) return (LineMarkerProvider) extension;
    }
    // An AssertionError fails the calling test if the provider is not registered.
    throw new AssertionError("RubyLineMarkerProvider is not registered");
  }
}
