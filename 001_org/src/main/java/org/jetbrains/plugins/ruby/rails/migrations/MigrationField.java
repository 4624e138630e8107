package org.jetbrains.plugins.ruby.rails.migrations;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a database table as the migrations and the schema leave it: its name, its type and
 * the places that declare, change or rename it, in the order they run.
 */
public class MigrationField {
  @NotNull private String myName;
  @Nullable private String myDataType;
  private final List<PsiElement> myDeclarations = new ArrayList<PsiElement>();

  public MigrationField(@NotNull final String name, @Nullable final String dataType) {
    myName = name;
    myDataType = dataType;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /**
   * The type as written: "string", "integer"...; null when no migration told it.
   */
  @Nullable
  public String getDataType() {
    return myDataType;
  }

  /**
   * The arguments (or calls) that declare the column, the last one the latest.
   */
  @NotNull
  public List<PsiElement> getDeclarations() {
    return myDeclarations;
  }

  void rename(@NotNull final String name) {
    myName = name;
  }

  void setDataType(@Nullable final String dataType) {
    if (dataType != null) myDataType = dataType;
  }

  void addDeclaration(@NotNull final PsiElement declaration) {
    myDeclarations.add(declaration);
  }
}
