/*
 * Walks Ruby PSI trees and hands each call, block call, dot reference and identifier it meets to a
 * PsiCallable handler. The handler is found from an identifier's block-parameter binding, from the
 * symbol its reference resolves to, or from the element's path. When no handler is found, the
 * caller's default handler is used. Handlers are registered by name through registerCallable and
 * receive an RCallArguments bundle holding this interpreter, so they can go on interpreting nested
 * code. The callStack collection, shared with child() interpreters, stops repeated entry into the
 * same element, while separate static helpers search outward for an enclosing call whose name or
 * resolved FQN is accepted.
 */
package org.jetbrains.plugins.ruby.ruby.interpret;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.HashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RubyPsiInterpreter {
  /**
   * Block-parameter declarations bound by interpretBlock to the handlers passed as block
   * arguments; entries are never removed. Normal mode looks them up by declaration, light mode by
   * identifier name.
   */
  private final Map<RIdentifier, PsiCallable> identifierCallables = new HashMap<RIdentifier, PsiCallable>();

  /**
   * Handlers keyed by each name given to registerCallable; registering the same name again
   * replaces the earlier handler.
   */
  private final Map<String, PsiCallable> callablesByName = new HashMap<String, PsiCallable>();
  /**
   * Elements already passed to interpret or interpretCallsTreePath; nothing is removed, so an
   * element is entered at most once for the life of the shared collection, not only while it is
   * being walked.
   */
  private final Collection<PsiElement> callStack;

  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter");

  /**
   * When true, findCallable skips scope-variable and symbol resolution and matches by names and
   * paths only.
   */
  private final boolean lightMode;

  public RubyPsiInterpreter() {
    this(false);
  }

  /**
   * light mode means that resolution of call ref in 'callablesByName' in performed by comparing RPath
   */
  public RubyPsiInterpreter(boolean lightMode) {
    this(new HashSet<PsiElement>(), lightMode);
  }

  /**
   * Package-private so that child() can pass in the existing callStack instead of a fresh set.
   */
  RubyPsiInterpreter(@NotNull Collection<PsiElement> callStack, boolean lightMode) {
    this.callStack = callStack;
    this.lightMode = lightMode;
  }

  public boolean isInLightMode() {
    return lightMode;
  }

  /**
   * Recursive descent over the element, dispatching each of the four visited kinds with self as
   * the fallback handler when no registered or bound handler matches.
   */
  public void interpret(@NotNull PsiElement element, final PsiCallable self) {
    // Guards against endless recursion when a handler interprets code that leads back to an
    // element already entered.
    if (callStack.contains(element)) {
      return;
    }
    callStack.add(element);

    element.accept(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRBlockCall(RBlockCall blockCall) {
        RubyPsiInterpreter.this.visitRBlockCall(blockCall, self);
      }

      @Override
      public void visitRCall(RCall call) {
        RubyPsiInterpreter.this.visitRCall(call, self);
      }

      @Override
      public void visitRDotReference(RDotReference dotRef) {
        RubyPsiInterpreter.this.visitRDotReference(dotRef, self);
      }

      @Override
      public void visitRIdentifier(RIdentifier identifier) {
        RubyPsiInterpreter.this.visitRIdentifier(identifier, self);
      }
    });
  }

  /**
   * Unlike interpret, climbs outward from element through getParent links toward the root rather
   * than descending, dispatching the visited call kinds met on the way; only the starting element
   * is recorded in callStack.
   */
  public void interpretCallsTreePath(PsiElement element, @Nullable final PsiCallable self) {
    if (callStack.contains(element)) {
      return;
    }
    callStack.add(element);

    element.accept(new RubyElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        final PsiElement parent = element.getParent();
        if (parent != null)
          parent.accept(this);
      }

      @Override
      public void visitRCall(RCall call) {
        RubyPsiInterpreter.this.visitRCall(call, self);
        visitParentOf(call);
      }

      @Override
      public void visitRBlockCall(RBlockCall call) {
        RubyPsiInterpreter.this.visitRBlockCall(call, self);
        visitParentOf(call);
      }

      @Override
      public void visitRDotReference(RDotReference call) {
        RubyPsiInterpreter.this.visitRDotReference(call, self);
        visitParentOf(call);
      }

      @Override
      public void visitRIdentifier(RIdentifier call) {
        RubyPsiInterpreter.this.visitRIdentifier(call, self);
        visitParentOf(call);
      }

      private void visitParentOf(PsiElement element) {
        if (element != null) {
          PsiElement parent = element.getParent();
          if (parent != null)
            visitElement(parent);
        }
      }
    });
  }

  /**
   * Binds the i-th block variable to the i-th argument before interpreting the block body. With
   * |a, b, c| and two args, a and b are bound and c stays unbound, so its uses fall through to the
   * name registry or self; extra args beyond the variable count are ignored.
   */
  public void interpretBlock(RCodeBlock block, PsiCallable self, PsiCallable... args) {
    RBlockVariables blockVariables = block.getBlockVariables();
    if (blockVariables != null) {
      final List<RIdentifier> variables = blockVariables.getVariables();
      for (int i = 0, size = variables.size(); i < size; i++) {
        if (i < args.length) {
          identifierCallables.put(variables.get(i), args[i]);
        }
        else {
          break;
        }
      }

    }

    // If the block was already entered, the bindings above are still stored but the body is not
    // interpreted again.
    interpret(block, self);
  }

  /**
   * Names may be full or short qualified names; each becomes a separate key pointing to the same
   * handler.
   */
  public void registerCallable(PsiCallable callable, @NonNls String... fullOrShortQualifiedNames) {
    for (String name : fullOrShortQualifiedNames) {
      callablesByName.put(name, callable);
    }
  }

  /**
   * The call's command element is what gets resolved, while the call itself only supplies the
   * argument list.
   */
  public void visitRCall(RCall call, PsiCallable self) {
    dispatchCall(call.getPsiCommand(), call, null, self);
  }

  /**
   * A block call whose call part is a real RCall passes that call's arguments; any other call part
   * is dispatched with no arguments, and the block is passed in both cases.
   */
  public void visitRBlockCall(RBlockCall call, PsiCallable self) {
    final RPossibleCall possibleCall = call.getCall();
    if (possibleCall instanceof RCall) {
      dispatchCall(((RCall)possibleCall).getPsiCommand(), (RCall)possibleCall, call.getBlock(), self);
    }
    else {
      dispatchCall(possibleCall, null, call.getBlock(), self);
    }
  }

  public void visitRDotReference(RDotReference ref, PsiCallable self) {
    dispatchCall(ref, null, null, self);
  }

  public void visitRIdentifier(RIdentifier identifier, PsiCallable self) {
    dispatchCall(identifier, null, null, self);
  }

  /**
   * Invalid references are dropped silently. The handler that processes the call is the found one,
   * else defaultCallable, but RCallArguments always carries defaultCallable as the current self,
   * together with the command text, the argument list (empty when there is no call) and the block.
   */
  private void dispatchCall(PsiElement psiCommand, @Nullable RCall call, @Nullable RCodeBlock codeBlock, PsiCallable defaultCallable) {
    final RefObject ref = createRefObject(psiCommand);
    if (!ref.isValid()) {
      return;
    }

    PsiCallable callable = findCallable(ref);
    if (callable == null) {
      callable = defaultCallable;
    }
    if (callable == null) {
      return;
    }
    callable.processCall(new RCallArguments(this, defaultCallable,
                                            psiCommand, ref.getCommand(),
                                            (call != null ? call.getArguments() : Collections.<RPossibleCall>emptyList()),
                                            codeBlock
    ));

  }

  /**
   * Block-parameter bindings are checked before the name registry, so a bound parameter overrides
   * any registered method of the same name.
   */
  @Nullable
  private PsiCallable findCallable(@NotNull RefObject ref) {
    final PsiElement refObject = ref.getRefObject();
    if (refObject instanceof RIdentifier) {
      final RIdentifier identifier = (RIdentifier)refObject;
      if (!isInLightMode()) {
        // When the identifier has a scope variable and none of its declarations is bound, null is
        // returned without consulting the registry; only identifiers without a scope variable
        // continue on.
        final ScopeVariable scopeVariable = identifier.getScopeVariable();
        if (scopeVariable != null) {
          for (PsiElement decl : scopeVariable.getDeclarations()) {
            final PsiCallable callable = identifierCallables.get(decl);
            if (callable != null) {
              return callable;
            }
          }
          return null;
        }
        //else continue
      }
      else {
        // Light mode matches by name alone, and HashMap iteration order is unspecified, so with
        // several bindings of the same name any one of them may win; with no name match the
        // registry is tried next.
        String name = identifier.getName();
        if (name != null) {
          for (Map.Entry<RIdentifier,PsiCallable> entry : identifierCallables.entrySet()) {
            if (StringUtil.equals(name, entry.getKey().getName())) {
              return entry.getValue();
            }
          }
        }
      }
    }

    // Returning early here avoids costly resolution when no names are registered.
    if (callablesByName.isEmpty()) {
      return null;
    }
    final RPsiPolyVariantReference reference = ref.getReference();
    if (reference == null) {
      return null;
    }

    // In normal mode the resolved symbol's FQN is tried first, and the path-based name below is
    // used only when that yields no handler.
    if (!isInLightMode()) {
      final PsiCallable callableByReference = findCallableByReference(reference);
      if (callableByReference != null) {
        return callableByReference;
      }
    }

    //In light mode or if the resolved symbol has no registered callable: look up by the reference's path
    return callablesByName.get(RNameUtil.getMethodFullQualifiedName(RNameUtilCore.getPath(reference.getElement())));
  }

  /**
   * Resolves the reference to a symbol with caching and looks up its full qualified name. If there
   * is no handler and the symbol is an alias, the method it aliases is looked up instead, so
   * registering only the original method also covers its aliases.
   */
  @Nullable
  private PsiCallable findCallableByReference(RPsiPolyVariantReference reference) {
    final Symbol resolved = ResolveUtil.resolveToSymbolWithCaching(reference, false);
    if (resolved != null) {
      PsiCallable callable = callablesByName.get(SymbolUtil.getSymbolFullQualifiedName(resolved));
      // A non-alias symbol with no handler returns null here, leaving the path-based lookup to the
      // caller.
      if (callable != null || resolved.getType() != Type.ALIAS) {
        return callable;
      }

      final Symbol methodSymbol = SymbolUtil.getMethodSymbolByAlias(resolved);
      final String methodFQN = methodSymbol != null ? SymbolUtil.getSymbolFullQualifiedName(methodSymbol) : null;
      return callablesByName.get(methodFQN);
    }
    return null;
  }

  public static boolean isInResolvableCallScope(@NotNull PsiElement psiElement, @NotNull Set<String> acceptableCallFQNs, @Nullable Set<String> excludedCallFQNs) {
    return getResolvableCallScope(psiElement, acceptableCallFQNs, excludedCallFQNs) != null;
  }

  public static boolean isInCallScope(@NotNull PsiElement psiElement, @NotNull Set<String> acceptableCallNames, @Nullable Set<String> excludedCallNames) {
    return getCallScope(psiElement, acceptableCallNames, excludedCallNames) != null;
  }

  /**
   * The given element, which may be a leaf token, is first mapped to its covering Ruby PSI
   * element; without one there is no scope.
   */
  @Nullable
  public static RPossibleCall getResolvableCallScope(@NotNull PsiElement psiElement, @NotNull Set<String> acceptableCallFQNs,
                                                            @Nullable Set<String> excludedCallFQNs) {
    RPsiElement rpsiElement = RubyPsiUtil.getInstance().getCoveringRPsiElement(psiElement);
    if (rpsiElement != null) {
      return findCallScope(rpsiElement, true, acceptableCallFQNs, excludedCallFQNs);
    }
    return null;
  }

  @Nullable
  public static RPossibleCall getCallScope(@NotNull PsiElement psiElement, @NotNull Set<String> acceptableCallNames,
                                                  @Nullable Set<String> excludedCallNames) {
    RPsiElement rpsiElement = RubyPsiUtil.getInstance().getCoveringRPsiElement(psiElement);
    if (rpsiElement != null) {
      return findCallScope(rpsiElement, false, acceptableCallNames, excludedCallNames);
    }
    return null;
  }

  /**
   * Starts at the element itself if it is a possible call, otherwise at its nearest enclosing one.
   * An accepted match returns that call, and an excluded match ends the whole search with null;
   * otherwise the search resumes from the nearest enclosing RBlockCall.
   */
  @Nullable
  private static RPossibleCall findCallScope(@NotNull PsiElement psiElement, boolean resolve,
                                             @NotNull Set<String> acceptableCallNamesOrFQNs,
                                             @Nullable Set<String> excludedCallNames) {
    // walks outward through enclosing calls, matching each by resolved FQN or by plain command name

    RPossibleCall callScope = psiElement instanceof RPossibleCall ? (RPossibleCall)psiElement :
                              PsiTreeUtil.getParentOfType(psiElement, RPossibleCall.class);
    if (callScope == null) {
      return null;
    }

    final PsiElement psiCommand = callScope.getPossiblePsiCommand();
    // Elements that are possible calls but not actual calls, or that have no command element, are
    // never matched and only lead the search outward.
    if (psiCommand != null && callScope.isCall()) {
      if (resolve) {
        final PsiReference reference = psiCommand instanceof RPsiElement ? ((RPsiElement)psiCommand).getReferenceEx(true) :
                                       psiCommand.getReference();
        // A command without a reference ends the search with null instead of looking further out.
        if (reference == null) {
          return null;
        }
        if (reference instanceof RPsiPolyVariantReference) {
          Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference, false);
          if (symbol != null) {
            String fqn = SymbolUtil.getSymbolFullQualifiedName(symbol);
            if (acceptableCallNamesOrFQNs.contains(fqn)) {
              return callScope;
            }
            if (excludedCallNames != null && excludedCallNames.contains(fqn)) {
              return null;
            }
          }
          // Reached whenever a poly-variant reference matched neither set, including resolved
          // symbols with other FQNs; it only logs, and the search continues outward. References
          // that are not poly-variant continue silently.
          LOG.info("unresolved reference in isResolvableCallScope(): " + psiCommand.getText());
        }
      }
      else {
        // Without resolution, matching compares the plain command text against the sets.
        final String possibleCommand = callScope.getPossibleCommand();
        if (acceptableCallNamesOrFQNs.contains(possibleCommand)) {
          return callScope;
        }
        if (excludedCallNames != null && excludedCallNames.contains(possibleCommand)) {
          return null;
        }
      }
      //else continue
    }

    final RBlockCall blockCall = PsiTreeUtil.getParentOfType(callScope, RBlockCall.class);
    return blockCall != null ? findCallScope(blockCall, resolve, acceptableCallNamesOrFQNs, excludedCallNames) : null;
  }

  /**
   * Compares only command names of calls that own a code block. In loop do; foo do; x; end; end
   * with {"loop"} accepted, x leads to foo's block call, foo is not accepted, and the recursion
   * from foo's call finds the block of loop and returns the loop call.
   */
  @Nullable
  public static RPossibleCall getSimpleCoveringCodeBlockScope(@NotNull PsiElement psiElement,
                                                              @NotNull Set<String> acceptableCallNames,
                                                              @Nullable Set<String> excludedCallNames) {
    /**
     * find first outside call scope and return simple call scope
     * usable only for Blocks with simple calls (e.g. "loop do; ...; end")
     * but not in case $stdout.instance_eval do; ...; end as scope for contained code
     */

    final RCodeBlock parentCallScope = PsiTreeUtil.getParentOfType(psiElement, RCodeBlock.class);
    final RPossibleCall callScope = parentCallScope != null ? parentCallScope.getBlockCall() : null;
    if (callScope == null) {
      return null;
    }

    final String possibleCommand = callScope.getPossibleCommand();
    // A block call with no command name skips both checks and continues outward.
    if (possibleCommand != null) {
      if (acceptableCallNames.contains(possibleCommand)) {
        return callScope;
      }
      if (excludedCallNames != null && excludedCallNames.contains(possibleCommand)) {
        return null;
      }
    }
    return getSimpleCoveringCodeBlockScope(callScope, acceptableCallNames, excludedCallNames);
  }

  /**
   * The child shares callStack and mode, so elements entered through it are not re-entered by the
   * parent, but it starts with no bindings and no registered handlers.
   */
  public RubyPsiInterpreter child() {
    return new RubyPsiInterpreter(callStack, lightMode);
  }

  /**
   * Identifiers get their own wrapper so that findCallable can match them against block bindings
   * directly; any other element is treated through its qualified reference.
   */
  @NotNull
  private static RefObject createRefObject(@NotNull PsiElement psiCommand) {
    if (psiCommand instanceof RIdentifier) {
      RIdentRef rIdentRef = new RIdentRef((RIdentifier)psiCommand);
      if (rIdentRef != null) {
        return rIdentRef;
      } else {
        throw new IllegalStateException();
      }
    }
    else {
      QualifiedRefObject refObject = new QualifiedRefObject(psiCommand);
      if (refObject != null) {
        return refObject;
      } else {
        throw new IllegalStateException();
      }
    }
  }

  /**
   * getRefObject gives the element checked against block bindings, getReference the reference used
   * for symbol and path lookup, and getCommand the command text handed to the handler; getCommand
   * is only valid when isValid is true.
   */
  private interface RefObject {
    boolean isValid();

    @Nullable
    PsiElement getRefObject();

    @Nullable
    RPsiPolyVariantReference getReference();

    @NotNull
    String getCommand();
  }

  /**
   * Always valid, since the identifier itself serves as both the reference object and the command.
   */
  private final static class RIdentRef implements RefObject {
    private final RIdentifier identifier;

    RIdentRef(@NotNull RIdentifier ident) {
      identifier = ident;
    }

    public boolean isValid() {
      return true;
    }

    @Nullable
    public PsiElement getRefObject() {
      return identifier;
    }

    @Nullable
    public RPsiPolyVariantReference getReference() {
      // A reference that is not poly-variant yields null, which makes findCallable skip the
      // registry for this identifier.
      PsiReference ref = identifier.getReference();
      return ref instanceof RPsiPolyVariantReference ? (RPsiPolyVariantReference)ref : null;
    }

    @NotNull
    public String getCommand() {
      String result = identifier.getText();
      if (result != null) {
        return result;
      } else {
        throw new IllegalStateException();
      }
    }
  }

  /**
   * The reference object is the receiver of a qualified reference, so in a.each with a bound by
   * interpretBlock, the handler bound to a receives the each call.
   */
  private final static class QualifiedRefObject implements RefObject {
    @Nullable private final PsiElement refObject;
    @Nullable private final RQualifiedReference reference;

    public boolean isValid() {
      return reference != null;
    }

    QualifiedRefObject(@NotNull PsiElement psiCommand) {
      // Ruby elements give their reference through getReferenceEx(true); other elements use the
      // plain PSI reference.
      final PsiReference reference = psiCommand instanceof RPsiElement ? ((RPsiElement)psiCommand).getReferenceEx(true) :
                                     psiCommand.getReference();
      if (reference instanceof RQualifiedReference) {
        this.reference = (RQualifiedReference)reference;
        refObject = this.reference.getRefObject();
      }
      else {
        refObject = null;
        this.reference = null;
      }
    }

    @Nullable
    public PsiElement getRefObject() {
      return refObject;
    }

    @Nullable
    public RQualifiedReference getReference() {
      return reference;
    }

    /**
     * Returns only the text of the referenced name part (getRefValue), not the receiver;
     * dispatchCall checks isValid before calling it.
     */
    @NotNull
    public String getCommand() {
      if (!isValid()) throw new IllegalStateException("Should not invoke getCommand on invalid ref");
      String result = reference.getRefValue().getText();
      if (result != null) {
        return result;
      } else {
        throw new IllegalStateException();
      }
    }
  }

}
