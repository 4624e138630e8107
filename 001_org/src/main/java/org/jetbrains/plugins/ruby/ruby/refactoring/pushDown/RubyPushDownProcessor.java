package org.jetbrains.plugins.ruby.ruby.refactoring.pushDown;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyClassMembersPsiHelper;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfo;

/**
 * Pushes the chosen members of a class or module down: each class or module derived from it gets a copy, and the
 * members leave the source.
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
   * @return the classes and modules derived from the source, each as a usage
   */
  protected UsageInfo[] findUsages() {
    final List<RContainer> derived = new ArrayList<RContainer>();
    RubyOverrideImplementUtil.addDerivedModulesOrClasses(mySourceClass, derived);
    final List<UsageInfo> usages = new ArrayList<UsageInfo>();
    for (RContainer container : derived) {
      usages.add(new UsageInfo(container));
    }
    return usages.toArray(new UsageInfo[usages.size()]);
  }

  protected void performRefactoring(final UsageInfo[] usages) {
    if (myMemberInfos.isEmpty()) {
      return;
    }
    for (UsageInfo usage : usages) {
      if (usage.getElement() instanceof RContainer) {
        RubyClassMembersPsiHelper.insertMethods((RContainer) usage.getElement(), myMemberInfos, null, false);
      }
    }
    RubyClassMembersPsiHelper.removeMembers(myMemberInfos);
  }

  protected String getCommandName() {
    return RefactoringBundle.message("push.members.down.title");
  }
}
