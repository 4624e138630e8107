package org.jetbrains.plugins.ruby.testing;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Utility to support RSpec and Cucumber infrastracture in IDEA.
 */
public class BddTestsUtil {
  private BddTestsUtil() {
  }

  /**
   * Find given callables for RSpec/Cucumber part of test.
   *
   * @param psiElement context to search for parent element to interpret callables
   * @param callables  to search for RSpec/Cucumber test element. Ensure that
   *                   such callables implement {@link org.jetbrains.plugins.ruby.testing.BddTestsUtil.GroupNameBuilder}
   *                   if need access to group part name and
   *                   {@link org.jetbrains.plugins.ruby.testing.BddTestsUtil.ExampleNameBuilder}
   *                   for example part.
   * @return false if no enclosing Ruby PSI element is found; true otherwise.
   */
  public static boolean gatherGroupsAndExampleNames(@NotNull PsiElement psiElement, @NotNull ActivePsiCallable... callables) {
    // An element that is already Ruby PSI is used as is. Otherwise the nearest enclosing
    // RPsiElement is taken, and false is returned when there is none.
    final RPsiElement element = psiElement instanceof RPsiElement ? (RPsiElement)psiElement
                                                                  : (RPsiElement)PsiTreeUtil.getParentOfType(psiElement, RPsiElement.class);

    if (element == null) return false;
    // All callables are registered before the tree path is interpreted, so each one can receive
    // the calls met along the path.
    final RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);

      for (ActivePsiCallable activePsiCallable : callables) {
          activePsiCallable.register(interpreter);
      }

    interpreter.interpretCallsTreePath(element, null);
    return true;
  }

  /**
   * Marker interface for intercepting and waching inside RSpec and Cucumber
   * part of PSI.
   */
  public interface ActivePsiCallable {
      /**
       * Register self in interpreter.
       *
       * @param interpreter interprets PSI and routes calls.
       */
      void register(@NotNull RubyPsiInterpreter interpreter);
  }

  /**
   * Complete support for building of full RSpec test name. Also support RSpec/Cucumber
   * specifications. Builder is one time instance - after the first interpreted part the instance
   * should be reconstructed.
   */
  public static abstract class GroupNameBuilder implements ActivePsiCallable, PsiCallable {
    @NotNull
    private final List<RPsiElement> parts = Lists.newArrayList();

    @NotNull
    final String[] myExampleCallsFqns;

    /**
     * Create builder.
     *
     * @param exampleCallsFqns specifications for group parts. For RSpec it
     *                         may be as {@code ["ExampleGroup.describe", "ExampleGroup.context"]}
     */
    public GroupNameBuilder(@NotNull String[] exampleCallsFqns) {
      myExampleCallsFqns = exampleCallsFqns;
    }

    /**
     * Behavior to allow processing of nodes that may belong to full group name. Full group name part may be in arguments and
     * be in parent group parts.
     *
     * @param arguments to analyze the node
     */
    @Override
    public final void processCall(@NotNull RCallArguments arguments) {
        // Hash arguments are always dropped. A symbol is kept only when it is the first accepted
        // argument. For example, describe "x", :focus keeps only "x", while describe :foo, "x"
        // keeps both.
        final List<RPsiElement> acceptedArgs = Lists.newArrayList();
        for (RPsiElement psiElement : arguments.getArguments()) {
            if (psiElement instanceof RAssocList || psiElement instanceof RAssoc) {
                //skip hashes
                continue;
            }

            if (!acceptedArgs.isEmpty() && psiElement instanceof RSymbol) {
              //skip since RSymbol is not high probability part expected at this stage
              continue;
            }
            acceptedArgs.add(psiElement);
        }
        // Each call's accepted arguments are appended in reverse. Arguments [A, B] are stored as
        // [B, A]. The list is never cleared, so the builder is meant for a single interpretation.
        parts.addAll(ContainerUtil.reverse(acceptedArgs));
    }

      /**
     * Provide full qualified name of the group.
     *
     * @return group name
     */
    @NotNull
    public String getFullGroupName() {
      // The parts are kept reversed: outermost group's first argument first once turned back.
      final StringBuilder name = new StringBuilder();
      RPsiElement previous = null;
      for (RPsiElement part : ContainerUtil.reverse(parts)) {
        final String text = getArgText(part);
        if (text == null) continue;
        if (previous != null && !isMethodDescription(text, previous)) {
          name.append(' ');
        }
        name.append(text);
        previous = part;
      }
      return name.toString();
    }

    /**
     * Whether the part continues the one before it without a space, as a method's description does after a
     * class ("Foo" then "#bar" gives "Foo#bar"); never by default.
     *
     * @param name          text of the part
     * @param previousPart  the part before it
     */
    protected boolean isMethodDescription(@Nullable String name, @NotNull RPsiElement previousPart) {
      return false;
    }

    /**
     * Provide parts in the order of the way how they are put in arguments - reversed order.
     *
     * @return parts in reversed order
     */
    @NotNull
    protected final List<? extends RPsiElement> getPartsInReversedOrder() {
      // The internal list itself is returned, so any later processCall additions show up in it.
      return parts;
    }

    /**
     * Register self in interpreter. Register using specification {@link #myExampleCallsFqns} in the interpreter.
     *
     * @param interpreter interprets PSI and routes calls
     */
    @Override
    public final void register(@NotNull RubyPsiInterpreter interpreter) {
      // One registration covers every FQN given to the constructor.
      interpreter.registerCallable(this, myExampleCallsFqns);
    }

    /**
     * Extract text of group part. It can be <code>String</code>, <code>Symbol</code> or variables constant (last case is rare). 
     * @param argument to extract from
     * @return text of extracted element or <code>null</code> if extraction is failed
     */
    @Nullable
    protected static String getArgText(@NotNull RPsiElement argument) {
        // A reference such as a constant is taken as its raw source text. Any other element goes
        // through RubyPsiUtil, which may return null.
        if (argument instanceof RReference) {
            return argument.getText();
        }

        return RubyPsiUtil.getInstance().getElementText(argument);
    }
  }

  /**
   * The builder of the example name (i.e. "it should ..." part).
   * It doesn't use {@code ExampleGroup} context. 
   */
  public static class ExampleNameBuilder implements ActivePsiCallable, PsiCallable {
    @NotNull
    private final String[] exampleCallsFqns;
    @Nullable
    protected String myExampleShortName;

    public ExampleNameBuilder(@NotNull String[] exampleCallsFqns) {
      this.exampleCallsFqns = exampleCallsFqns;
    }

      @Override
      public void register(@NotNull RubyPsiInterpreter interpreter) {
          interpreter.registerCallable(this, exampleCallsFqns);
      }

      @Override
      public void processCall(@NotNull RCallArguments arguments) {
          // Only the first argument is evaluated. A null result keeps the earlier name, so the
          // last non-null name across calls wins.
          final String shortName = arguments.evaluateArgument(0);
          if (shortName != null) {
              myExampleShortName = shortName;
          }
      }

      @Nullable
      public String getExampleShortName() {
          return myExampleShortName;
      }
  }
}
