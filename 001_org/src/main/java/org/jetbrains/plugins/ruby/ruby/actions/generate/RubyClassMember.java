package org.jetbrains.plugins.ruby.ruby.actions.generate;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A member of a Ruby class or module in the member chooser, shown by its name and listed under its class or module.
 */
public class RubyClassMember extends PsiElementMemberChooserObject implements ClassMember {
  public RubyClassMember(@NotNull final PsiElement element) {
    super(element, element instanceof NavigationItem ? ((NavigationItem) element).getName() : element.getText());
  }

  public MemberChooserObject getParentNodeDelegate() {
    final PsiElement element = getPsiElement();
    final RContainer container = element instanceof RPsiElement ? ((RPsiElement) element).getParentContainer() : null;
    return container != null ? new PsiElementMemberChooserObject(container, container.getName()) : null;
  }
}
