package org.jetbrains.plugins.ruby.rails.migrations;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A column of a database table as the migrations (and the schema) declare it: its name, its data
 * type and the elements that declare it, in the order the migrations run; the last one is the one in
 * force.
 */
public class MigrationField {
  private String myName;
  private String myDataType;
  private final List<PsiElement> myDeclarations = new ArrayList<PsiElement>();

  public MigrationField(@NotNull final String name, @NotNull final String dataType) {
    myName = name;
    myDataType = dataType;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /**
   * The type the column was declared with: "string", "integer"...
   */
  @NotNull
  public String getDataType() {
    return myDataType;
  }

  @NotNull
  public List<PsiElement> getDeclarations() {
    return Collections.unmodifiableList(myDeclarations);
  }

  void addDeclaration(@NotNull final PsiElement declaration, @NotNull final String dataType) {
    myDeclarations.add(declaration);
    myDataType = dataType;
  }

  void rename(@NotNull final String name, @NotNull final PsiElement declaration) {
    myName = name;
    myDeclarations.add(declaration);
  }
}
