package org.jetbrains.plugins.ruby.ruby.refactoring.pushDown;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyClassMembersPsiHelper;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfo;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersRefactoringHandlerBase;

/**
 * Pushes the chosen members of a class or module down: each class or module derived from it directly gets a
 * copy, and the members leave the source.
 */
public class RubyPushDownProcessor extends BaseRefactoringProcessor {
  private final RContainer mySourceClass;
  private final List<RubyMemberInfo> myMemberInfos = new ArrayList<RubyMemberInfo>();

  public RubyPushDownProcessor(@NotNull final Project project, @NotNull final RContainer sourceClass) {
    super(project);
    mySourceClass = sourceClass;
  }

  /**
   * Sets the members to push down.
   */
  public void prepare(@NotNull final Collection<RubyMemberInfo> memberInfos) {
    myMemberInfos.clear();
    myMemberInfos.addAll(memberInfos);
  }

  /**
   * @return the classes and modules derived from the source directly, each as a usage
   */
  protected UsageInfo[] findUsages() {
    final List<RContainer> derived = new ArrayList<RContainer>();
    RubyOverrideImplementUtil.addDerivedModulesOrClasses(mySourceClass, derived);
    final List<UsageInfo> usages = new ArrayList<UsageInfo>();
    for (RContainer container : derived) {
      // those derived through another one get the members from it
      if (!(container instanceof RClass) || !derived.contains(superClassOf((RClass) container))) {
        usages.add(new UsageInfo(container));
      }
    }
    return usages.toArray(new UsageInfo[usages.size()]);
  }

  @Nullable
  private static PsiElement superClassOf(@NotNull final RClass rClass) {
    final Symbol symbol = rClass.resolveSuperClassSymbol(rClass);
    return symbol != null ? symbol.getPsiElement() : null;
  }

  /**
   * Shows what the move would break: uses of the members left in the source, members the targets have already,
   * calls that won't see them; the refactoring goes on only if the user agrees.
   */
  @Override
  protected boolean preprocessUsages(final UsageInfo[] usages) {
    final RubyPushDownConflicts conflicts = new RubyPushDownConflicts(mySourceClass, myMemberInfos);
    conflicts.checkSourceClassConflicts();
    for (UsageInfo usage : usages) {
      conflicts.checkTargetClassConflicts((RContainer) usage.getElement());
    }
    return conflicts.getConflicts().isEmpty() || new ConflictsDialog(myProject, conflicts.getConflicts()).showAndGet();
  }

  protected void performRefactoring(final UsageInfo[] usages) {
    if (myMemberInfos.isEmpty()) {
      return;
    }
    for (UsageInfo usage : usages) {
      RubyMembersRefactoringHandlerBase.copyMembers((RContainer) usage.getElement(), myMemberInfos);
    }
    RubyClassMembersPsiHelper.removeMembers(myMemberInfos);
  }

  protected String getCommandName() {
    return RefactoringBundle.message("push.members.down.title");
  }
}
