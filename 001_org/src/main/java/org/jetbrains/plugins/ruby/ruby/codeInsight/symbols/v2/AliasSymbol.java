/*
 * Represents a symbol created by an alias, pairing the new name given to the base symbol with the
 * optional old name it stands for; equality and hashing extend the base symbol's with that old
 * name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public class AliasSymbol extends PsiElementSymbol<PsiElement> {

  private final String myOldName;

  public AliasSymbol(PsiElement psiElement,
                     @NotNull String name,
                     @Nullable String oldName,
                     @NotNull Type type,
                     @Nullable Symbol parent) {
    super(psiElement, name, type, parent);
    myOldName = oldName;
  }


  public String getOldName() {
    return myOldName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass check means an AliasSymbol never equals an instance of a subclass or of another
    // symbol kind.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    AliasSymbol symbol = (AliasSymbol)o;

    // Null-safe comparison: two null old names match, while a null and a non-null one do not.
    if (myOldName != null ? !myOldName.equals(symbol.myOldName) : symbol.myOldName != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (myOldName != null ? myOldName.hashCode() : 0);
    return result;
  }

}
