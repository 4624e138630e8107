/*
 * Static helpers that connect the Ruby debugger to the IDE's PSI (program structure) trees.
 * createDocument parses an expression as a code fragment whose context is the Ruby element that
 * getContextElement finds at a file offset, and getExpressionAtOffset picks the range of an
 * expression worth evaluating at a document offset. addRubyVariablesToNode turns debugger
 * variables into children of a tree node. The collect and add methods walk a Ruby container with
 * visitors and append deduplicated names of fields, globals, constants and provider expressions to
 * a caller's list. Those walks assert read access, so callers must already hold a read action.
 */
package org.jetbrains.plugins.ruby.ruby.debugger;

import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.jetbrains.plugins.ruby.ruby.debugger.values.RubyDebugValueFactory;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.RControlFlowBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;
import org.rubyforge.debugcommons.model.RubyVariable;

public class RubyDebuggerSupportUtils {
    private RubyDebuggerSupportUtils() {}
    
    /**
     * When no file is given the context element stays null, so the fragment is parsed with no
     * surrounding Ruby scope.
     */
    public static Document createDocument(@NotNull String text, @NotNull Project project, @Nullable VirtualFile context, int contextOffset) {
        RPsiElement contextElement = null;
        if (context != null) {
            contextElement = getContextElement(context, contextOffset, project);
        }
        RubyExpressionCodeFragment fragment = RubyElementFactory.createExpressionCodeFragment(project, text, contextElement, true);
        return PsiDocumentManager.getInstance(project).getDocument(fragment);
    }

    /**
     * Returns null if the file is invalid or has no document, view provider or Ruby PSI, or if the
     * offset lies outside 0 to text length minus one.
     */
    @Nullable
    public static RPsiElement getContextElement(@NotNull VirtualFile virtualFile, int startOffset, @NotNull Project project) {
        if (!virtualFile.isValid()) {
            return null;
        }

        Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
        if (document == null) {
            return null;
        }

        final FileViewProvider viewProvider = PsiManager.getInstance(project).findViewProvider(virtualFile);
        if (viewProvider == null) {
            return null;
        }

        final PsiFile psiFile = viewProvider.getPsi(RubyLanguage.INSTANCE);
        if (psiFile == null) {
            return null;
        }

        if (startOffset < 0 || startOffset >= document.getTextLength()) {
            return null;
        }

        // skip whitespace, comments and non-Ruby elements up to the end of the line
        final int lineEndOffset = document.getLineEndOffset(document.getLineNumber(startOffset));
        // Each pass resumes one character past the end of the element just rejected, and the scan
        // stops once the probe reaches the line end. Because this is a do-while, the element at
        // the starting offset is always examined.
        do {
            PsiElement currentElement = psiFile.findElementAt(startOffset);
            if (currentElement == null) {
                return null;
            }
            if (!(currentElement instanceof PsiWhiteSpace) && !(currentElement instanceof PsiComment)
                    && currentElement.getNode().getElementType() instanceof RubyElementType) {
                // The enclosing control-flow node element is returned, not the leaf token found at
                // the offset.
                return RControlFlowBuilder.getControlFlowNodeElement(currentElement);
            }
            startOffset = currentElement.getTextRange().getEndOffset() + 1;
        }
        while (startOffset < lineEndOffset);
        return null;
    }

    /**
     * Only three kinds of expression give a range: identifiers that are parameters or local
     * variables, fields and globals, and text that TextUtil.isCIDOrColonQualifiedReference
     * accepts. Any other expression under the offset yields null.
     */
    @Nullable
    public static TextRange getExpressionAtOffset(@NotNull final Project project, @NotNull final Document document, final int offset) {
        final PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
        if (psiFile == null) {
            return null;
        }
        RExpression expr = RubyPsiUtil.getInstance().getCoveringExpression(psiFile.findElementAt(offset));
        if (expr == null) {
            return null;
        }
        if (expr instanceof RIdentifier && (((RIdentifier)expr).isParameterDeclaration() || ((RIdentifier)expr).isLocalVariable())) {
            return expr.getTextRange();
        }
        else if (expr instanceof RField || expr instanceof RGlobalVariable) {
            return expr.getTextRange();
        }
        else if (TextUtil.isCIDOrColonQualifiedReference(expr.getText())) {
            return expr.getTextRange();
        }
        return null;
    }

    public static void addRubyVariablesToNode(Project project, XSourcePosition position, @NotNull final XCompositeNode node, @NotNull final RubyVariable[] variables,
            @NotNull final RubyStackFrame frame, boolean isNested) {
        // Defaults isSorted to false.
        addRubyVariablesToNode(project, position, node, variables, frame, isNested, false);
    }

    public static void addRubyVariablesToNode(Project project, XSourcePosition position, @NotNull final XCompositeNode node, @NotNull final RubyVariable[] variables,
            @NotNull final RubyStackFrame frame, boolean isNested, boolean isSorted) {
        // Defaults isLast to true, so the node is told that no more children follow.
        addRubyVariablesToNode(project, position, node, variables, frame, isNested, isSorted, true);
    }

    public static void addRubyVariablesToNode(Project project, XSourcePosition position, @NotNull final XCompositeNode node, @NotNull final RubyVariable[] variables,
            @NotNull final RubyStackFrame frame, boolean isNested, boolean isSorted, boolean isLast) {
        // Nothing is added to a node that the tree already reports as obsolete.
        if (node.isObsolete()) return;

        final XValueChildrenList xValueChildrenList = new XValueChildrenList();
        // The sorted flag is set before children are added, so the node knows whether to reorder
        // them.
        node.setAlreadySorted(isSorted);
        for (RubyVariable var : variables) {
            // convertToIdeEncoding calls getBytes on the name, so a null name from the debugger
            // throws a NullPointerException here.
            final String varName = convertToIdeEncoding(var.getName());
            // Empty or blank names are skipped, so the node never gets an unnamed child.
            if (StringUtil.isEmptyOrSpaces(varName)) {
                continue;
            }

            xValueChildrenList.add(varName, RubyDebugValueFactory.create(project, position, frame, varName, var, isNested));
        }
        // isLast tells the node whether later calls will add more children.
        node.addChildren(xValueChildrenList, isLast);
    }

    /**
     * Names are the raw source text of class and instance variables, in first-seen order.
     * processedNames only removes duplicates within this call, so a name already in collector can
     * still be added again.
     */
    public static void collectFieldsMentionedInContext(@NotNull final RContainer scope, @NotNull final List<String> collector) {
        ApplicationManager.getApplication().assertReadAccessAllowed();
        final HashSet<String> processedNames = Sets.newHashSet();
        // The scope visitor does not enter nested classes or modules, so their fields are not
        // collected.
        scope.acceptChildren(new RubyDebuggerScopeVisitor(scope) {
            @Override
            public void visitRClassVariable(RClassVariable classVariable) {
                String name = classVariable.getText();
                if (processedNames.add(name)) {
                    collector.add(name);
                }
            }

            @Override
            public void visitRInstanceVariable(RInstanceVariable instanceVariable) {
                String name = instanceVariable.getText();
                if (processedNames.add(name)) {
                    collector.add(name);
                }
            }
        });
    }

    /**
     * Unlike the field and constant walks, this uses a plain recursive visitor, so globals inside
     * nested classes and modules are included. The returned set holds the same names this call
     * appended.
     */
    public static Set<String> addGlobalsMentionedInContext(@NotNull final RContainer scope, @NotNull final List<String> collector) {
        ApplicationManager.getApplication().assertReadAccessAllowed();
        final HashSet<String> processedNames = Sets.newHashSet();
        scope.acceptChildren(new RubyRecursiveElementVisitor() {
            @Override
            public void visitRGlobalVariable(RGlobalVariable globalVariable) {
                String name = globalVariable.getText();
                if (processedNames.add(name)) {
                    collector.add(name);
                }
            }
        });
        return processedNames;
    }

    public static void collectContextInfoFromProviders(@NotNull RContainer scope, XSourcePosition position, @NotNull List<String> collector) {
        ApplicationManager.getApplication().assertReadAccessAllowed();
        // One set is shared across all providers, so a name that several providers return is
        // appended once, at its first position.
        Set<String> processedNames = Sets.newHashSet();

        // Providers are queried in the order the extension point lists them.
        ContextInfoProvider[] providers = ContextInfoProvider.EP_NAME.getExtensions();
        for (ContextInfoProvider provider : providers) {
            for (String name : provider.getEvaluateExpression(scope, position)) {
                if (processedNames.add(name)) {
                    collector.add(name);
                }
            }
        }
    }

    /**
     * Whole constant paths are collected from references, and bare constants are collected as they
     * are met.
     */
    public static void collectConstantsMentionedInContext(@NotNull final RContainer scope, @NotNull final List<String> collector) {
        ApplicationManager.getApplication().assertReadAccessAllowed();
        final HashSet<String> processedNames = Sets.newHashSet();
        scope.acceptChildren(new RubyDebuggerScopeVisitor(scope) {
            @Override
            public void visitRReference(RReference reference) {
                // first we try to check reference is only simple reference of Constant subclass (or paths of those)
                String name = getConstantFullName(reference);
                // For a reference such as A::B, "A::B" is added once. super is not called, so the
                // inner A is not visited or added on its own.
                if (name != null) {
                    if (processedNames.add(name)) {
                        collector.add(name);
                    }
                } else {
                    // else check only receiver of reference (could contain some constant information like A::B::C.some.long.chain...)
                    RPsiElement receiver = reference.getReceiver();
                    if (receiver != null) {
                        // Feeding the receiver back into this visitor applies the same rules
                        // again, one link at a time down a chain such as A::B::C.foo.bar.
                        receiver.accept(this);
                    }
                }
            }

            @Override
            public void visitRConstant(RConstant constant) {
                String name = constant.getText();
                if (processedNames.add(name)) {
                    collector.add(name);
                }
            }

            @Nullable
            private String getConstantFullName(RReference ref) {
                final RStubName name = RNameUtil.createName(ref);
                // Every path segment must pass TextUtil.isConstId. Any other segment makes the
                // reference something other than a pure constant path, and null sends the caller
                // to the receiver branch.
                for (String n : name.getPath()) {
                    if (!TextUtil.isConstId(n)) {
                        // can be gvar, lvar, etc.
                        return null;
                    }
                }
                return name.getFullName();
            }
        });
    }

    /**
     * Encodes the string with the JVM default charset, then decodes those bytes with the IDE's
     * default charset. When the two charsets match, the text comes back unchanged.
     */
    public static String convertToIdeEncoding(String fromDebugger) {
        return new String(fromDebugger.getBytes(), EncodingManager.getInstance().getDefaultCharset());
    }

    /**
     * Extension point through which plugins add their own expressions for the debugger to evaluate
     * for a scope and source position. Implementations are registered under the given id.
     */
    public interface ContextInfoProvider {
        ExtensionPointName<ContextInfoProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.debug.infoProvider");

        @NotNull
        List<String> getEvaluateExpression(RContainer scope, XSourcePosition position);
    }

    /**
     * Limits recursive walks to the scope's own body. A class or module reached during the walk is
     * entered only if it is the scope object itself, compared by identity; any other one returns
     * without visiting its contents.
     */
    private static abstract class RubyDebuggerScopeVisitor extends RubyRecursiveElementVisitor {
        /**
         * The container whose body is walked, and the only class or module the visitor will
         * descend into.
         */
        private final RContainer scope;

        public RubyDebuggerScopeVisitor(RContainer scope) {
            this.scope = scope;
        }

        @Override
        public void visitRClass(RClass rClass) {
            if (rClass != scope)
                return;
            super.visitRClass(rClass);
        }

        @Override
        public void visitRModule(RModule rModule) {
            if (rModule != scope)
                return;
            super.visitRModule(rModule);
        }
    }
}
