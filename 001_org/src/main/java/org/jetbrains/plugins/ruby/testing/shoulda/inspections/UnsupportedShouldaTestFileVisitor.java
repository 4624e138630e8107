/*
 * Flags test classes in Shoulda-enabled modules whose file ShouldaUtil does not accept as a
 * Shoulda test file. It offers a quick fix that renames the file with a "_test.rb" suffix.
 * visitRClass checks, in order, the class name, module support, the file and Test::Unit ancestry,
 * and returns early at the first check that fails. It reports the problem on the class name.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.inspections;

import com.intellij.codeInsight.daemon.impl.quickfix.RenameFileFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class UnsupportedShouldaTestFileVisitor extends RubyInspectionVisitor {
  public UnsupportedShouldaTestFileVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRClass(RClass rc) {
    final RName className = rc.getClassName();
    // An unnamed class has no element to attach the problem to.
    if (className == null) return;

    final Module module = ModuleUtil.findModuleForPsiElement(rc);
    if (!ShouldaUtil.isShouldaSupportLoaded(module)) return;

    final VirtualFile classFile = rc.getContainingFile().getVirtualFile();
    if (ShouldaUtil.isShouldaTestFile(classFile, module)) return;

    if (!RTestUnitUtil.isUnitTestCaseDescendant(rc)) return;

    assert classFile != null;

    // For example, a file named foo.rb gets the suggested name foo_test.rb, because the extension
    // is dropped before the suffix is added.
    final String newFileName = classFile.getNameWithoutExtension() + "_test.rb";
    final RenameFileFix fix = new RenameFileFix(newFileName);

    final String msg = RBundle.message("inspection.shoulda.reassignment.error.msg");
    registerProblem(className, msg, fix);
  }
}
