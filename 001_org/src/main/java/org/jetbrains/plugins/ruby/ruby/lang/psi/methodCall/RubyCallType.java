package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * The kind of a call, told by its command's name: require, attr_accessor, private, rake's task, ...
 * A persistent call type keeps its calls in stubs; the command name is its persistent id. The block of
 * a call whose type opens a scope (a rake namespace) holds declarations, not the statements of a closure.
 */
public class RubyCallType {
  public static final RubyCallType UNKNOWN = new RubyCallType("", false);

  private final String myCommandName;
  private final boolean myPersistent;
  private final boolean myScope;
  private Icon myIcon;

  public RubyCallType(@NonNls @NotNull final String commandName, final boolean persistent) {
    this(commandName, persistent, false);
  }

  public RubyCallType(@NonNls @NotNull final String commandName, final boolean persistent, final boolean scope) {
    myCommandName = commandName;
    myPersistent = persistent;
    myScope = scope;
  }

  public RubyCallType withIcon(@Nullable final Icon icon) {
    myIcon = icon;
    return this;
  }

  @Nullable
  public Icon getIcon() {
    return myIcon;
  }

  @NotNull
  public String getCommandName() {
    return myCommandName;
  }

  public boolean isPersistent() {
    return myPersistent;
  }

  /**
   * @return false when the block given to such a call is a scope of declarations, true for a closure
   */
  public boolean isClosureStatementsInsideCodeBlock() {
    return !myScope;
  }

  @Nullable
  public TextAttributesKey getHighlightAttributeKey() {
    return null;
  }

  public boolean isNeedEvaluatedArguments() {
    return false;
  }

  /**
   * @return the argument's value as text (a symbol's name, a plain string's content), null if it has none
   */
  @Nullable
  public String evaluateArgument(@NotNull final RPsiElement element) {
    return RubyPsiUtil.getInstance().getElementText(element);
  }

  public boolean isNeedToPersistCommand() {
    return false;
  }

  /**
   * @return whether the indexing form name[args] may stand for such a call
   */
  public boolean canBeArrayIndexing() {
    return false;
  }

  /**
   * Gives the processor the symbols the call declares in parentSymbol; plain calls declare none.
   *
   * @return false if the processor asked to stop
   */
  public boolean process(final Processor<Symbol> processor, final Symbol parentSymbol, final RCall call,
                         final PsiElement accessToSymbol) {
    return true;
  }

  @Override
  public String toString() {
    return myCommandName;
  }

  /**
   * Puts the keys of a stubbed call of this type into the indexes; plain call types add none.
   */
  public void indexStub(RPossibleCallStub<? extends RCall> stub, IndexSink sink) {
  }

  /**
   * The references the call's arguments hold for this call type (the keys of an i18n translate
   * call...); plain call types make none.
   */
  @NotNull
  public List<PsiReference> createReferences(@NotNull final RCall call,
                                                                        @NotNull final List<RPsiElement> arguments) {
    return Collections.emptyList();
  }
}
