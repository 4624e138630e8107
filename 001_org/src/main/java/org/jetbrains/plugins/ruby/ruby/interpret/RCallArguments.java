package org.jetbrains.plugins.ruby.ruby.interpret;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * One call met by the {@link RubyPsiInterpreter}: its command, its arguments, its block, and the
 * self it was made in; the block can be interpreted in turn.
 */
public class RCallArguments {
  private final RubyPsiInterpreter myInterpreter;
  private final PsiCallable mySelf;
  private final PsiElement myCallElement;
  private final String myCommand;
  private final List<RPsiElement> myArguments;
  private final RCodeBlock myBlock;

  public RCallArguments(@NotNull final RubyPsiInterpreter interpreter, @Nullable final PsiCallable self,
                        @NotNull final PsiElement callElement, @NotNull final String command,
                        @NotNull final List<? extends RPsiElement> arguments, @Nullable final RCodeBlock block) {
    myInterpreter = interpreter;
    mySelf = self;
    myCallElement = callElement;
    myCommand = command;
    myArguments = new ArrayList<RPsiElement>(arguments);
    myBlock = block;
  }

  /**
   * @return the name the call is made by (without its receiver)
   */
  @NotNull
  public String getCommand() {
    return myCommand;
  }

  @NotNull
  public List<RPsiElement> getArguments() {
    return myArguments;
  }

  /**
   * @return the element naming the call (its command)
   */
  @NotNull
  public PsiElement getCallElement() {
    return myCallElement;
  }

  /**
   * @return the whole call the command belongs to (the command itself when it is no call's)
   */
  @NotNull
  public PsiElement getRCallElement() {
    final PsiElement parent = myCallElement.getParent();
    return parent instanceof RCall && ((RCall) parent).getPsiCommand() == myCallElement ? parent : myCallElement;
  }

  @Nullable
  public PsiCallable getSelf() {
    return mySelf;
  }

  public boolean hasBlock() {
    return myBlock != null;
  }

  /**
   * Interprets the call's block in the self the call was made in, its block variables bound to the
   * callables in order.
   */
  public void interpretBlock(@NotNull final PsiCallable... blockVariables) {
    if (myBlock != null) myInterpreter.interpretBlock(myBlock, mySelf, blockVariables);
  }

  /**
   * Interprets the call's block with the given callable as self (calls without a receiver in the
   * block go to it).
   */
  public void interpretBlockWithGivenSelf(@NotNull final PsiCallable self) {
    if (myBlock != null) myInterpreter.interpretBlock(myBlock, self);
  }

  /**
   * @return the value of the argument when it is a literal name: a string without substitutions,
   * or a symbol; null otherwise or when there is no such argument
   */
  @Nullable
  public String evaluateArgument(final int index) {
    if (index < 0 || index >= myArguments.size()) return null;
    final RPsiElement argument = myArguments.get(index);
    if (argument instanceof RSymbol) return RubyPsiUtil.getInstance().getElementText(argument);
    return evaluateSimpleStringArgument(index);
  }

  /**
   * @return the content of the argument when it is a string without substitutions; null otherwise
   */
  @Nullable
  public String evaluateSimpleStringArgument(final int index) {
    if (index < 0 || index >= myArguments.size()) return null;
    final RPsiElement argument = myArguments.get(index);
    if (argument instanceof RStringLiteral && !((RStringLiteral) argument).hasExpressionSubstitutions()) {
      return ((RStringLiteral) argument).getContent();
    }
    return null;
  }
}
