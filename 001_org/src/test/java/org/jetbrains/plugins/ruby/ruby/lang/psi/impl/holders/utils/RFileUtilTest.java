/*
 * Checks how require calls become paths and files. a.rb at the temporary root holds four require
 * forms that all point at lib/b.rb. Both files are written before Launcher.start, so they exist
 * when the project opens. RFileUtil.getRequirePath evaluates the File.join and File.expand_path
 * expressions. findFilesForName searches either relative to the requiring file or in the load path
 * folders it is given.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RFileUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void requiresAreEvaluatedAndFoundOnTheLoadPath() throws Exception {
    final File lib = folder.newFolder("lib");
    Files.write(new File(lib, "b.rb").toPath(), "B = 1\n".getBytes(StandardCharsets.UTF_8));
    final File a = new File(folder.getRoot(), "a.rb");
    Files.write(a.toPath(), ("require File.join(File.dirname(__FILE__), 'lib', 'b')\nrequire_relative 'lib/b'\n" +
                             "require 'b'\nrequire File.expand_path('../lib/b', __FILE__)\n").getBytes(StandardCharsets.UTF_8));
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      final VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(a);
      final VirtualFile libFolder = LocalFileSystem.getInstance().findFileByIoFile(lib);
      // getRequires returns the four calls in source order: 0 is File.join, 1 is require_relative,
      // 2 is the bare 'b', and 3 is File.expand_path.
      final List<RCall> requires = ((RFile)PsiManager.getInstance(project).findFile(file)).getRequires();
      final String root = file.getParent().getPath();
      // File.join(File.dirname(__FILE__), 'lib', 'b') evaluates to a.rb's folder plus /lib/b, with
      // no extension. expand_path('../lib/b', __FILE__) gives the same path, because '..' climbs
      // from a.rb itself to its folder.
      assertEquals(root + "/lib/b", RFileUtil.getRequirePath(file, requires.get(0)));
      assertEquals(root + "/lib/b", RFileUtil.getRequirePath(file, requires.get(3)));
      final VirtualFile b = libFolder.findChild("b.rb");
      final List<VirtualFile> none = Collections.emptyList();
      // With an empty load path, the evaluated absolute path finds b.rb. With the fifth argument
      // true, the relative "lib/b" is resolved against a.rb's folder. With lib on the load path,
      // the plain "b" is found.
      assertEquals(Collections.singleton(b), RFileUtil.findFilesForName(project, none, RFileUtil.getRequirePath(file, requires.get(0)), file, false, null));
      assertEquals(Collections.singleton(b), RFileUtil.findFilesForName(project, none, "lib/b", file, true, null));
      assertEquals(Collections.singleton(b), RFileUtil.findFilesForName(project, Collections.singletonList(libFolder), "b", file, false, null));
      // The same load-path lookup that found b.rb a line earlier finds nothing once "rspec/" is
      // passed as the last argument.
      assertEquals(0, RFileUtil.findFilesForName(project, Collections.singletonList(libFolder), "b", file, false, "rspec/").size());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
