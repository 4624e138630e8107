/*
 * Extension point through which plugins supply generators for overriding methods. The static
 * generate and createMember methods ask each registered extension in the order Extensions returns
 * them, stop at the first non-null answer, and return null when none answers. getOverridableTypes
 * starts from Types.METHODS and adds each extension's supported type, so the set of overridable
 * symbol types grows with the installed extensions.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class OverriddenMethodGenerator {

  /**
   * Extensions register under this ID, and all three static methods below read the extensions from
   * it.
   */
  public static final ExtensionPointName<OverriddenMethodGenerator> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.overriddenMethodGenerator");

  public abstract Type getSupportedType();

  @Nullable
  public abstract PsiElement generateOverriddenMethod(ClassMember superMember,
                                                      @NotNull LanguageLevel languageLevel);

  @Nullable
  public abstract ClassMember createMemberToOverride(Symbol symbol);

  /**
   * Returns false by default; subclasses may override it to treat a chooser entry as a container.
   */
  public boolean isContainerNode(MemberChooserObject chooserObject) {
    return false;
  }


  @Nullable
  public static PsiElement generate(ClassMember superMember,
                                    @NotNull LanguageLevel languageLevel) {
    // The first extension that returns a non-null element wins, and later extensions are not
    // asked.
    for (OverriddenMethodGenerator method : Extensions.getExtensions(EP_NAME)) {
      final PsiElement res = method.generateOverriddenMethod(superMember, languageLevel);
      if (res != null) return res;
    }
    return null;
  }

  @Nullable
  public static ClassMember createMember(Symbol symbol) {
    // Uses the same first-non-null rule as generate, applied to turning a symbol into a member
    // that can be overridden.
    for (OverriddenMethodGenerator method : Extensions.getExtensions(EP_NAME)) {
      final ClassMember res = method.createMemberToOverride(symbol);
      if (res != null) return res;
    }
    return null;
  }

  public static TypeSet getOverridableTypes() {
    // With no extensions registered, the result is just Types.METHODS; each extension adds its
    // single supported type through union.
    TypeSet set = Types.METHODS;
    for (OverriddenMethodGenerator method : Extensions.getExtensions(EP_NAME)) {
      set = set.union(new Type[]{method.getSupportedType()});
    }

    return set;
  }
}
