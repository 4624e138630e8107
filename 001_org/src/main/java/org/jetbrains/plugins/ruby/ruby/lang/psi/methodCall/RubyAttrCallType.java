package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.AttrFieldReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;

/**
 * attr_reader, attr_writer, attr_accessor and attr: each argument names an attribute whose reader
 * and/or writer the call declares.
 */
public class RubyAttrCallType extends RubyEvalCallType {
  private final boolean myReader;
  private final boolean myWriter;

  public RubyAttrCallType(@NonNls @NotNull final String commandName, final boolean reader, final boolean writer) {
    super(commandName, true);
    myReader = reader;
    myWriter = writer;
  }

  public boolean isReader() {
    return myReader;
  }

  public boolean isWriter() {
    return myWriter;
  }

  /**
   * A reference to the field of each symbol or string argument (attr_reader :name refers to @name),
   * among the fields of the class or module the call is in.
   */
  @NotNull
  @Override
  public List<PsiReference> createReferences(@NotNull final RCall call, @NotNull final List<RPsiElement> arguments) {
    final List<PsiReference> references = new ArrayList<PsiReference>();
    final RFieldHolder holder = PsiTreeUtil.getParentOfType(call, RFieldHolder.class);
    if (holder == null) return references;
    for (RPsiElement argument : arguments) {
      if (argument instanceof RSymbol || argument instanceof RStringLiteral) {
        references.add(new AttrFieldReference(call, argument, holder));
      }
    }
    return references;
  }
}
