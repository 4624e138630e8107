package org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

/**
 * Walks code around a range of text (start inclusive, end exclusive) and finds how the range
 * uses local variables: those it reads that are set before it (its input), those it sets that are
 * read after it (its output), and the instance variables it sets.
 */
public class RCodeFragmentBuilder extends RubyRecursiveElementVisitor {
  private final int myStart;
  private final int myEnd;

  private final Set<String> myWrittenBefore = new HashSet<String>();
  private final Set<String> myWrittenInside = new HashSet<String>();
  private final Set<String> myIn = new LinkedHashSet<String>();
  private final Set<String> myOut = new LinkedHashSet<String>();
  private final Set<String> myModifiedFields = new LinkedHashSet<String>();

  public RCodeFragmentBuilder(final int start, final int end) {
    myStart = start;
    myEnd = end;
  }

  @Override
  public void visitRIdentifier(@NotNull final RIdentifier identifier) {
    final String name = identifier.getName();
    if (name != null && (identifier.isLocalVariable() || identifier.isParameter() || identifier.isParameterDeclaration())) {
      final int offset = identifier.getTextOffset();
      final boolean write = RubyPsiUtil.getInstance().isDeclaration(identifier);
      if (offset < myStart) {
        if (write) myWrittenBefore.add(name);
      }
      else if (offset < myEnd) {
        if (write) {
          myWrittenInside.add(name);
        }
        else if (myWrittenBefore.contains(name) && !myWrittenInside.contains(name)) {
          myIn.add(name);
        }
      }
      else if (!write && myWrittenInside.contains(name)) {
        myOut.add(name);
      }
    }
    super.visitRIdentifier(identifier);
  }

  @Override
  public void visitRInstanceVariable(@NotNull final RInstanceVariable field) {
    final int offset = field.getTextOffset();
    if (offset >= myStart && offset < myEnd && RubyPsiUtil.getInstance().isDeclaration(field)) {
      myModifiedFields.add(field.getText());
    }
    super.visitRInstanceVariable(field);
  }

  /**
   * @return the names of the local variables the range reads that are set before it
   */
  @NotNull
  public Set<String> getInElements() {
    return myIn;
  }

  /**
   * @return the names of the local variables the range sets that are read after it
   */
  @NotNull
  public Set<String> getOutElements() {
    return myOut;
  }

  /**
   * @return the instance variables the range sets
   */
  @NotNull
  public Set<String> getModifiedFields() {
    return myModifiedFields;
  }
}
