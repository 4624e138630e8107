/*
 * Finds name clashes before members are pulled up. Each chosen member is compared by display name
 * with each member the target already has, and every match is recorded against the chosen member's
 * PSI element. An empty map means no clash was found.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.pullUp;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyClassCellRenderer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfo;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfoStorage;

/**
 * What stands against pulling members up: the target already has a member of the same name.
 */
public class PullUpConflictsUtil {
  /**
   * Holds only static methods.
   */
  private PullUpConflictsUtil() {
  }

  @NotNull
  public static MultiMap<PsiElement, String> checkConflicts(@NotNull final Collection<RubyMemberInfo> infos,
                                                            @NotNull final RContainer sourceClass,
                                                            @NotNull final RContainer superClass) {
    final MultiMap<PsiElement, String> conflicts = new MultiMap<PsiElement, String>();
    // The target's existing members, built fresh from its own storage.
    final Collection<RubyMemberInfo> targetMembers = new RubyMemberInfoStorage(superClass).getClassMemberInfos(superClass);
    for (RubyMemberInfo info : infos) {
      for (RubyMemberInfo target : targetMembers) {
        // Target members without a display name never match. For example, pulling "foo" into a
        // class that already has a member shown as "foo" gives one message on "foo". Two target
        // members both shown as "foo" would give two messages.
        if (target.getDisplayName() != null && target.getDisplayName().equals(info.getDisplayName())) {
          conflicts.putValue(info.getMember(), RefactoringBundle.message("0.already.contains.a.1",
                                                                          RubyClassCellRenderer.getClassText(superClass),
                                                                          info.getDisplayName()));
        }
      }
    }
    return conflicts;
  }
}
