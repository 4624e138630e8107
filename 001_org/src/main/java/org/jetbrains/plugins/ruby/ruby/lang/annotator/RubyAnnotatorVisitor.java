/*
 * Walks a Ruby PSI tree and reports results to the AnnotationHolder passed in at construction. It
 * adds two kinds of annotation. Info annotations carry no message and only set text attributes,
 * for method names, parameters, local variables, constant declarations, YARD references in
 * comments and recognised calls. Error annotations mark constructs that are misplaced or that the
 * element's language level does not accept. Identifier and call visits share highlightCall, which
 * falls back to the method-name set read from ParamDefManager when a call's type is unknown.
 * Several overrides call super afterwards so the base visitor's handling still runs.
 */
package org.jetbrains.plugins.ruby.ruby.lang.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.rdoc.RDocHighlighter;
import org.jetbrains.plugins.ruby.rdoc.yard.references.YARDReferenceProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefManager;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RFloatConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RNumericConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentDestructing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RSymbolNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RHashToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyAnnotatorVisitor extends RubyElementVisitor {
    /**
     * Used only to find the left parenthesis child of a lambda call in visitRLambdaCall.
     */
    private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

    /**
     * One static context shared by every visitor instance and passed to the YARD reference
     * provider for each comment visited.
     */
    private final static ProcessingContext referenceContext = new ProcessingContext();

    /**
     * Receives every info and error annotation this visitor produces.
     */
    private final AnnotationHolder annotationHolder;
    /**
     * Method names known to ParamDefManager, read once in the constructor. highlightCall uses them
     * only for calls whose registered type is UNKNOWN.
     */
    private final Set<String> methodNames;

    /**
     * Element types accepted as members of a hash literal in visitRAssocList; any other member is
     * reported as a missing "=>".
     */
    private final static TokenSet hashTokens = TokenSet.create(RubyElementTypes.ASSOC, RubyElementTypes.HEREDOC_VALUE,
            Ruby19ElementTypes.HASH_TO_ARGS);

    public RubyAnnotatorVisitor(@NotNull AnnotationHolder holder) {
        this.annotationHolder = holder;
        this.methodNames = ParamDefManager.getInstance().getMethodNames();
    }

    /**
     * Creates an info annotation with a null message, purely as a way to apply a text attribute to
     * the element's range.
     */
    private void highlightElement(PsiElement element, TextAttributesKey attribute) {
        annotationHolder.createInfoAnnotation(element, null).setTextAttributes(attribute);
    }

    @Override
    public void visitElement(PsiElement element) {
        // Throws if the annotation pass has been cancelled, so a long walk stops at the next
        // visited element instead of running to the end.
        ProgressManager.checkCanceled();
        super.visitElement(element);
    }

    @Override
    public void visitRAliasStatement(RAliasStatement rAliasStatement) {
        // Only an alias whose new name is an nth-reference global variable is an error; every
        // other alias passes without annotation.
        ProgressManager.checkCanceled();
        RPsiElement newName = rAliasStatement.getPsiNewName();
        if (!(newName instanceof RGlobalVariable)) return;
        if (((RGlobalVariable) newName).getGlobalVariableType() != RGlobalVariable.Type.NTH_REFERENCE) return;

        annotationHolder.createErrorAnnotation(rAliasStatement, RBundle.message("annotation.error.cannot.make.alias.for.nth.variable"));
    }

    @Override
    public void visitRFName(RFName rfName) {
        ProgressManager.checkCanceled();
        // Names that belong to a symbol are skipped, so METHOD_NAME is applied only to names found
        // outside a symbol.
        if (RSymbolNavigator.getSymbolByObject(rfName) != null) return;
        highlightElement(rfName, RubyHighlighter.METHOD_NAME);
    }

    /**
     * True when the identifier sits in a class or module name position. In a superclass clause it
     * counts only when its direct parent is that name; an identifier nested deeper inside the
     * superclass expression returns false.
     */
    private static boolean isClassName(@NotNull RIdentifier rIdentifier) {
        RName rName = RNameNavigator.getRName(rIdentifier);
        if (rName == null) {
            return false;
        }
        if (rName.getNode().getElementType() == RubyElementTypes.SUPER_CLASS) {
            // This is a class superclass case
            return (rIdentifier.getParent()).equals(rName);
        }
        return true;
    }

    @Override
    public void visitRIdentifier(@NotNull RIdentifier rIdentifier) {
        ProgressManager.checkCanceled();
        // The error does not end the visit; the same identifier can still be highlighted below as
        // a parameter, a local variable or a call.
        if (isClassName(rIdentifier)) {
            annotationHolder
                    .createErrorAnnotation(rIdentifier, RBundle.message("annotation.error.class.module.name.must.be.constant"));
        }
        // identifier is a parameter
        if (rIdentifier.isParameter()) {
            highlightElement(rIdentifier, RubyHighlighter.PARAMETER);
            return;
        }
        if (rIdentifier.isLocalVariable()) {
            highlightElement(rIdentifier, RubyHighlighter.LOCAL_VARIABLE);
            return;
        }

        // this can be method command
        if (!RCompoundStatementNavigator.isStatement(rIdentifier) && RBlockCallNavigator.getByCall(rIdentifier) == null) return;

        String name = rIdentifier.getName();
        // A bare identifier has no RCall to ask for its call type, so the type is looked up by
        // name in the registry instead.
        highlightCall(rIdentifier, name, RubyCallTypeRegistry.getInstance().getCallType(name));
    }

    @Override
    public void visitRName(RName rName) {

        // Uses the nearest enclosing container. Only names whose container is a class or module
        // are highlighted, and only on their last leaf; for a name Foo::Bar, that is Bar.
        RContainer parent = PsiTreeUtil.getParentOfType(rName, RContainer.class);
        if (!(parent instanceof RClass) && !(parent instanceof RModule)) return;

        highlightElement(PsiTreeUtil.getDeepestLast(rName), RubyHighlighter.CONSTANT_DECLARATION);
    }

    @Override
    public void visitRConstant(RConstant rConstant) {
        ProgressManager.checkCanceled();

        // When the constant is the right part of a scoped reference, the reference as a whole is
        // the assignment target, so the checks below use it instead of the bare constant.
        RReference rReference = RReferenceNavigator.getReferenceByRightPart(rConstant);
        final PsiElement element = rReference != null ? rReference : rConstant;
        // A constant is highlighted as a declaration only when it is the left side of an
        // assignment or a self-assignment; constants that are only read are left alone.
        if (RAssignmentExpressionNavigator.getAssignmentByLeftPart(element) == null
                && RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element) == null) return;

        highlightElement(rConstant, RubyHighlighter.CONSTANT_DECLARATION);
    }

    @Override
    public void visitComment(PsiComment comment) {
        // Reference ranges are relative to the comment, so each is shifted by the comment's offset
        // in the file. For example, a comment at offset 100 with a reference at 6..12 is annotated
        // at 106..112.
        for (PsiReference reference : YARDReferenceProvider.getInstance().getReferencesByElement(comment, referenceContext)) {
            int offset = comment.getTextOffset();
            final TextRange textRange = reference.getRangeInElement();
            final TextRange textRange1 =
                    TextRange.create(offset + textRange.getStartOffset(), offset + textRange.getEndOffset());
            annotationHolder.createInfoAnnotation(textRange1, null).setTextAttributes(RDocHighlighter.IDENTIFIER);
        }
        // Lets the base visitor handle the comment after the YARD references have been
        // highlighted.
        super.visitComment(comment);
    }

    /**
     * A known call type supplies its own attribute key, and a null key means no highlight. Only
     * UNKNOWN calls fall back to the paramdef name set; a name found there gets
     * RUBY_PARAMDEF_CALL.
     */
    private void highlightCall(PsiElement psiCallElement, String callName, RubyCallType callType) {
        if (callType != RubyCallTypes.UNKNOWN) {
            final TextAttributesKey attributeKey = callType.getHighlightAttributeKey();
            if (attributeKey != null) {
                highlightElement(psiCallElement, attributeKey);
            }
        }
        else {
            if (methodNames.contains(callName)) {
                highlightElement(psiCallElement, RubyHighlighter.RUBY_PARAMDEF_CALL);
            }
        }
    }

    @Override
    public void visitRCall(RCall rCall) {
        ProgressManager.checkCanceled();
        PsiElement commandElement = rCall.getPsiCommand();
        // A possible-call wrapper is unwrapped so the highlight lands on the element it reports as
        // its command. A null command skips highlighting but not the argument checks below.
        if (commandElement instanceof RPossibleCall) {
            commandElement = ((RPossibleCall)commandElement).getPossiblePsiCommand();
        }
        if (commandElement != null) {
            highlightCall(commandElement, commandElement.getText(), rCall.getCallType());
        }
        // Check hash style
        boolean macRubySupport = RubyMotionUtil.getInstance().hasMacRubySupport(rCall);
        // hashStyle turns on at the first ASSOC argument, so nothing before it is checked. After
        // that, a non-assoc argument is an error unless it is a do-block, a command or a block
        // argument. Under MacRuby support, or when it is HASH_TO_ARGS, it sets sawHashArg instead.
        // Any ASSOC seen after sawHashArg is reported as an unexpected named argument. For
        // example, in foo(k => 1, x) without MacRuby support, x gets an error that "=>" is
        // expected.
        boolean hashStyle = false, sawHashArg = false;
        for (RPsiElement arg : rCall.getArguments()) {
            final IElementType elementType = arg.getNode().getElementType();
            if (elementType == RubyElementTypes.ASSOC) {
                hashStyle = true;
                if (sawHashArg) {
                    annotationHolder.createErrorAnnotation(arg.getTextRange(), RBundle.message("annotation.error.unexpected.named.arg"));
                }
            }
            else if (hashStyle && elementType != RubyStubElementTypes.DO_BLOCK_CALL && !LexicalBNF.COMMANDS.contains(elementType) &&
                     elementType != RubyElementTypes.ARG_TO_BLOCK) {
                if (macRubySupport || elementType == Ruby19ElementTypes.HASH_TO_ARGS) {
                    sawHashArg = true;
                    continue;
                }
                annotationHolder.createErrorAnnotation(arg.getTextRange(), ErrorMsg.expected(RubyTokenTypes.tASSOC));
            }
        }
    }

    @Override
    public void visitRClass(RClass rClass) {
        ProgressManager.checkCanceled();
        // A class defined inside a method body is an error. It is anchored on the first child so
        // only the start of the definition is marked, not its whole body.
        if (rClass.getParentContainer() instanceof RMethod) {
            annotationHolder
                    .createErrorAnnotation(rClass.getFirstChild(), RBundle.message("annotation.error.class.in.method"));
        }
    }


    @Override
    public void visitRModule(RModule rModule) {
        ProgressManager.checkCanceled();
        if (rModule.getParentContainer() instanceof RMethod) {
            annotationHolder.createErrorAnnotation(rModule.getFirstChild(), RBundle.message("annotation.error.module.in.method"));
        }
    }

    @Override
    public void visitRArgument(RArgument rArgument) {
        ProgressManager.checkCanceled();
        // Each check looks at the argument's first child. A formal argument that starts with a
        // constant, an instance variable, a global or a class variable is reported.
        PsiElement firstChild = rArgument.getFirstChild();
        if (firstChild instanceof RConstant) {
            annotationHolder.createErrorAnnotation(rArgument, RBundle.message("annotation.error.formal.arg.cannot.be.constant"));
        }
        if (firstChild instanceof RInstanceVariable) {
            annotationHolder.createErrorAnnotation(rArgument, RBundle.message("annotation.error.formal.arg.cannot.be.inst.var"));
        }
        if (firstChild instanceof RGlobalVariable) {
            annotationHolder.createErrorAnnotation(rArgument, RBundle.message("annotation.error.formal.arg.cannot.be.global.var"));
        }
        if (firstChild instanceof RClassVariable) {
            annotationHolder.createErrorAnnotation(rArgument, RBundle.message("annotation.error.formal.arg.cannot.be.class.var"));
        }
        // RUBY20.isGreaterThan(level) holds when the level is below 2.0, so a hash-type argument
        // is rejected only there.
        if (rArgument.getType() == ArgumentInfo.Type.HASH && LanguageLevel.RUBY20.isGreaterThan(rArgument.getLanguageLevel())) {
            annotationHolder.createErrorAnnotation(rArgument, RBundle.message("annotation.error.unsupported.named.arg"));
        }
    }

    @Override
    public void visitRAssocKey(RAssocKey assocKey) {
        ProgressManager.checkCanceled();
        // Symbol like
        highlightElement(assocKey, RubyHighlighter.SYMBOL);
    }

    @Override
    public void visitRNamedArgument(@NotNull RNamedArgument namedArgument) {
        ProgressManager.checkCanceled();

        // Whitespace directly after the first child of a named argument is reported as an
        // unexpected named argument, at that whitespace.
        PsiElement child = namedArgument.getFirstChild().getNextSibling();
        if (child instanceof PsiWhiteSpace)  {
            annotationHolder.createErrorAnnotation(child, RBundle.message("annotation.error.unexpected.named.arg"));
        }

        // With MacRuby support, a named argument must have exactly two children, and the second
        // must be an identifier. Otherwise the error goes on the following leaf, or on the
        // argument itself when there is no following leaf.
        if (RubyMotionUtil.getInstance().hasMacRubySupport(namedArgument)) {
            final PsiElement[] children = namedArgument.getChildren();
            if (children.length == 2) {
                final PsiElement secondChild = children[1];
                if (!(secondChild instanceof RIdentifier)) {
                    annotationHolder.createErrorAnnotation(secondChild, "identifier expected");
                }
            }
            else {
                final PsiElement nextLeaf = PsiTreeUtil.nextLeaf(namedArgument);
                annotationHolder.createErrorAnnotation(nextLeaf != null ? nextLeaf : namedArgument, "identifier expected");
            }
        }
        else {
            // Without MacRuby support, levels below 2.0 reject named arguments entirely. Level 2.0
            // accepts them but requires a value. From 2.1 on, neither check applies.
            LanguageLevel languageLevel = namedArgument.getLanguageLevel();
            if (LanguageLevel.RUBY20.isGreaterThan(languageLevel)) {
                annotationHolder.createErrorAnnotation(namedArgument, RBundle.message("annotation.error.unsupported.named.arg"));
            }
            else if (LanguageLevel.RUBY21.isGreaterThan(languageLevel) && namedArgument.getValue() == null) {
                final PsiElement nextLeaf = PsiTreeUtil.nextLeaf(namedArgument);
                annotationHolder.createErrorAnnotation(nextLeaf != null ? nextLeaf : namedArgument,
                        ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);

            }
        }
    }

    @Override
    public void visitRSymbols(@NotNull RWords rSymbols) {
        ProgressManager.checkCanceled();
        // Symbol word lists are reported as unsupported below Ruby 2.0.
        if (LanguageLevel.RUBY20.isGreaterThan(rSymbols.getLanguageLevel())) {
            annotationHolder.createErrorAnnotation(rSymbols, RBundle.message("annotation.error.unsupported.i"));
        }
    }

    @Override
    public void visitRDSymbols(@NotNull RWords rdSymbols) {
        ProgressManager.checkCanceled();
        // Same level check as visitRSymbols, with its own message.
        if (LanguageLevel.RUBY20.isGreaterThan(rdSymbols.getLanguageLevel())) {
            annotationHolder.createErrorAnnotation(rdSymbols, RBundle.message("annotation.error.unsupported.i_u"));
        }
    }

    @Override
    public void visitRLambdaCall(@NotNull RLambdaCall rLambdaCall) {
        ProgressManager.checkCanceled();
        // Under Ruby 1.8 the error is placed on the first left parenthesis of the lambda call. The
        // assertion expects such a parenthesis to exist whenever a lambda call is parsed at this
        // level.
        if (rLambdaCall.getLanguageLevel() == LanguageLevel.RUBY18) {
            final PsiElement lParen = psiUtil.getChildByFilter(rLambdaCall, RubyTokenTypes.tLPAREN, 0);
            assert lParen != null;
            annotationHolder
                    .createErrorAnnotation(lParen, ErrorMsg.expected(RBundle.message("parsing.operation")));
        }
        super.visitRLambdaCall(rLambdaCall);
    }

    @Override
    public void visitBlockLocalVariable(@NotNull RBlockLocalVariables variables) {
        ProgressManager.checkCanceled();
        // Block-local variables are rejected only at level RUBY18; any later level passes.
        if (variables.getLanguageLevel() == LanguageLevel.RUBY18) {
            annotationHolder
                    .createErrorAnnotation(variables, RBundle.message("annotation.error.unsupported.block.local.vars"));
        }
        super.visitBlockLocalVariable(variables);
    }

    @Override
    public void visitRAssocList(@NotNull RAssocList rAssocList) {
        ProgressManager.checkCanceled();
        // Hash members are checked only above Ruby 1.8. They are also checked when there is no
        // top-level container or when that container's checkHashes returns true.
        if (LanguageLevel.RUBY18.isLessThan(rAssocList.getLanguageLevel())) {
            final RTopLevelContainer topLevelContainer =
                    PsiTreeUtil.getParentOfType(rAssocList, RTopLevelContainer.class);
            if (topLevelContainer == null || topLevelContainer.checkHashes()) {
                for (RPsiElement arg : rAssocList.getElements()) {
                    final IElementType elementType = arg.getNode().getElementType();
                    if (!hashTokens.contains(elementType)) {
                        annotationHolder.createErrorAnnotation(arg, ErrorMsg.expected(RubyTokenTypes.tASSOC));
                    }
                }
            }
        }
        super.visitRAssocList(rAssocList);
    }

    @Override
    public void visitRHashToArguments(@NotNull RHashToArguments rHashToArguments) {
        ProgressManager.checkCanceled();
        if (LanguageLevel.RUBY20.isGreaterThan(rHashToArguments.getLanguageLevel())) {
            annotationHolder.
                    createErrorAnnotation(rHashToArguments, RBundle.message("annotation.error.unsupported.hash.to.arguments"));
        }
        super.visitRHashToArguments(rHashToArguments);
    }

    @Override
    public void visitRListOfExpressions(@NotNull RListOfExpressions rListOfExpressions) {
        ProgressManager.checkCanceled();
        // Under Ruby 1.8, inside an array literal or an index, one splat is allowed and only the
        // second one is reported. Later splats are then ignored, but block arguments are always
        // reported. For example, in [*a, *b, *c] only *b gets an error.
        if (rListOfExpressions.getLanguageLevel() == LanguageLevel.RUBY18) {
            final PsiElement parent = rListOfExpressions.getParent();
            if (parent instanceof RArray || parent instanceof RArrayIndexing) {
                boolean hasSplat = false, hasError = false;
                for (PsiElement elem : rListOfExpressions.getChildren()) {
                    if (!hasError && elem instanceof RArrayToArguments) {
                        if (!hasSplat) {
                            hasSplat = true;
                            continue;
                        }
                        hasError = true;
                        annotationHolder.createErrorAnnotation(elem, ErrorMsg.expected(RubyTokenTypes.tRBRACK));
                    }
                    else if (elem instanceof RArgumentToBlock) {
                        annotationHolder.createErrorAnnotation(elem, ErrorMsg.expected(RubyTokenTypes.tRBRACK));
                    }
                }
            }
        }
        super.visitRListOfExpressions(rListOfExpressions);
    }

    @Override
    public void visitRArgumentDestructing(@NotNull RArgumentDestructing rArgumentDestructing) {
        ProgressManager.checkCanceled();
        // Under Ruby 1.8 a destructuring argument is reported at its opening parenthesis. The
        // assertion requires that parenthesis to be the first child.
        if (rArgumentDestructing.getLanguageLevel() == LanguageLevel.RUBY18) {
            final PsiElement lParen = rArgumentDestructing.getFirstChild();
            assert lParen.getNode().getElementType() == RubyTokenTypes.tLPAREN;
            annotationHolder.createErrorAnnotation(lParen, ErrorMsg.unexpected(RubyTokenTypes.tLPAREN));
        }
        super.visitRArgumentDestructing(rArgumentDestructing);
    }

    @Override
    public void visitRIntegerConstant(@NotNull RIntegerConstant rIntegerConstant) {
        checkNumericModifiers(rIntegerConstant);
    }

    @Override
    public void visitRFloatConstant(@NotNull RFloatConstant rFloatConstant) {
        checkNumericModifiers(rFloatConstant);
    }

    /**
     * Shared by integer and float constants. Below Ruby 2.1, any modifier present on the literal
     * is reported at the modifier; a literal without a modifier passes.
     */
    private void checkNumericModifiers(@NotNull RNumericConstant rNumericConstant) {
        ProgressManager.checkCanceled();
        if (LanguageLevel.RUBY21.isGreaterThan(rNumericConstant.getLanguageLevel())) {
            final PsiElement modifier = rNumericConstant.getModifier();
            if (modifier != null) {
                annotationHolder.createErrorAnnotation(modifier, RBundle.message("annotation.error.unsupported.numeric.modifiers"));
            }
        }
    }

    @Override
    public void visitRBraceBlockCall(@NotNull RBraceBlockCall rBraceBlockCall) {
        // A brace block is only accepted on an RCall whose last token is ")" or "]". For example,
        // a call written without parentheses ends in an argument token, so the block's opening
        // brace is reported as unexpected. Other possible calls are not checked.
        final RPossibleCall possibleCall = rBraceBlockCall.getCall();
        if (possibleCall instanceof RCall) {
            final PsiElement deepestLast = PsiTreeUtil.getDeepestLast(possibleCall.getNode().getPsi());
            IElementType tokenType = deepestLast.getNode().getElementType();
            if (tokenType != RubyTokenTypes.tRPAREN && tokenType != RubyTokenTypes.tRBRACK) {
                annotationHolder.createErrorAnnotation(rBraceBlockCall.getBlock().getFirstChild(), ErrorMsg.unexpected(RubyTokenTypes.tLBRACE));
            }
        }
        super.visitRBraceBlockCall(rBraceBlockCall);
    }
}
