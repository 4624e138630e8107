package org.jetbrains.plugins.ruby.ruby.actions.override;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses the members of the superclasses and included modules to override; several may be chosen, and none at
 * first.
 */
public class RubyMemberChooser extends MemberChooser<ClassMember> {
  public RubyMemberChooser(@NotNull final ClassMember[] elements, @NotNull final Project project) {
    super(elements, true, true, project);
  }
}
