/*
 * Supplies the Ruby rules for the IDE's duplicate-code search: how much each PSI node weighs, what
 * it hashes to, which children it has and when two nodes match. visitNode takes the Ruby tree of a
 * node's file and hands each top-level statement to a RubyTreeHasher built in the constructor,
 * passing this object along so the tree hasher can ask it for costs, hashes, children and
 * equality. getNodeHash and areNodesEqual read the same DISTINGUISH flags from the shared
 * settings, so turning a flag off makes names or literal contents irrelevant to both. Control
 * statements and their modifier forms expose parallel child lists, so a one-line modifier and a
 * block statement can be compared.
 */
package org.jetbrains.plugins.ruby.duplocator;

import com.intellij.dupLocator.NodeSpecificHasher;
import com.intellij.dupLocator.TreeHasher;
import com.intellij.dupLocator.treeHash.FragmentsCollector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Beyond the settings and the tree hasher built from them, the class keeps no state, and
 * hashingFinished has nothing to release.
 */
@SuppressWarnings("ALL")
public class RubySpecificHasher extends NodeSpecificHasher {
    /**
     * Created once per instance and reused for every statement passed through visitNode.
     */
    private final TreeHasher treeHasher;
    /**
     * Read on every hash and equality call, so the flag values at call time decide how names and
     * literals are treated.
     */
    private final RubyDuplocatorSettings settings;

    public RubySpecificHasher(@NotNull RubyDuplocatorSettings settings, @NotNull FragmentsCollector callback, boolean parentSuggestsCollect) {
        this.settings = settings;
        // The callback and parentSuggestsCollect go straight to the tree hasher, which reports the
        // fragments it finds to that callback.
        treeHasher = new RubyTreeHasher(callback, settings, parentSuggestsCollect);
    }

    @Override
    public int getNodeCost(PsiElement node) {
      // Wrapper nodes such as parentheses, statement lists, bodies, blocks, expression lists,
      // pseudo-constants and containers cost 0, so they add nothing to a fragment's size; every
      // other node costs 1, e.g. "(a + b)" weighs 1 for the binary expression and 0 for the
      // parentheses.
      return (node instanceof RPseudoConstant) ? 0
        : (node instanceof RGroupedExpression) ? 0
        : (node instanceof RCompoundStatement) ? 0
        : (node instanceof RBodyStatement) ? 0
        : (node instanceof RCodeBlock) ? 0
        : (node instanceof RListOfExpressions) ? 0
        : (node instanceof RContainer) ? 0
        : 1;
  }

    @Override
    public int getNodeHash(PsiElement node) {
        // The hash comes from the operator alone, so "a + b" and "c - d" differ while "a + b" and
        // "x + y" hash the same.
        if (node instanceof RBinaryExpression) {
            //noinspection ConstantConditions
            return ((RBinaryExpression) node).getOperationType().toString().hashCode();
        }
        if (node instanceof RUnaryExpression) {
            return ((RUnaryExpression) node).getOperationName().hashCode();
        }
        if (node instanceof RAssignmentExpression) {
            final IElementType operationType = ((RAssignmentExpression) node).getOperationType();
            // An assignment without an operation type hashes to 0 rather than failing.
            return operationType != null ? operationType.toString().hashCode() : 0;
        }
        if (node instanceof RSymbol) {
            // Symbols are told apart by their text whatever the flags say, so :foo and :bar never
            // share a hash.
            return RubyPsiUtil.getInstance().getElementText(((RSymbol) node).getContent()).hashCode();
        }
        if (node instanceof RLiteral) {
            // With DISTINGUISH_LITERALS off every literal hashes to 0, so "x = 1" and "x = 2" look
            // identical.
            if (settings.DISTINGUISH_LITERALS) {
                return ((RLiteral) node).getContent().hashCode();
            } else {
                return 0;
            }
        }
        // Globals and constants are governed by the same DISTINGUISH_VARIABLES flag as locals and
        // parameters.
        if (node instanceof RGlobalVariable || node instanceof RConstant) {
            if (settings.DISTINGUISH_VARIABLES) {
                return node.getText().hashCode();
            } else {
                return 0;
            }
        }
        if (node instanceof RField) {
            if (settings.DISTINGUISH_FIELDS) {
                return node.getText().hashCode();
            } else {
                return 0;
            }
        }
        if (node instanceof RIdentifier) {
            final RIdentifier identifier = (RIdentifier) node;
            // Only parameter declarations and local variables are handled here; any other
            // identifier falls through to the checks below.
            if (identifier.isParameterDeclaration() || identifier.isLocalVariable()) {
                if (settings.DISTINGUISH_VARIABLES) {
                    return node.getText().hashCode();
                } else {
                    return 0;
                }
            }
        }
        if (node instanceof RMethod) {
            // Mixes the method name with each argument using factor 31: for name hash h and one
            // argument of type ordinal 2, the result is h*31+2, and with DISTINGUISH_VARIABLES on
            // and argument x it becomes (h*31+2)*31+"x".hashCode(); int overflow simply wraps.
            int result = ((RMethod)node).getPresentableName(false).hashCode();
            for (ArgumentInfo info : ((RMethod) node).getArgumentInfos()) {
                result = result * 31 + info.getType().ordinal();
                if (settings.DISTINGUISH_VARIABLES) {
                    result = result * 31 + info.getName().hashCode();
                }
            }
            return result;
        }

        // Comes after the RMethod branch, so a node matching both keeps the argument-aware hash;
        // containers otherwise hash by full name regardless of flags.
        if (node instanceof RContainer) {
            return ((RContainer)node).getFullName().hashCode();
        }  else {
            return 0;
        }
    }

    @Override
    public List<PsiElement> getNodeChildren(PsiElement node) {
        // A null node has no children.
        if (node == null) return Collections.emptyList();
        final ArrayList<PsiElement> result = new ArrayList<PsiElement>();

        // For control statements the then-block and loop-body statements are added one by one
        // instead of the block itself, so their structure lines up with the flat
        // condition-and-command pair of a modifier statement.
        node.accept(new RubyElementVisitor() {
            public void visitRIfStatement(RIfStatement ifStatement) {
                result.add(ifStatement.getCondition());
                result.addAll(ifStatement.getThenBlock().getStatements());
                result.addAll(ifStatement.getElsifBlocks());
                // The else block is absent when there is no else branch; that null, like any
                // other, is dropped by collectNotNull before returning.
                result.add(ifStatement.getElseBlock());
            }

            public void visitRIfModStatement(RIfModStatement ifModStatement) {
                addModifierChildren(ifModStatement);
            }

            public void visitRUnlessStatement(RUnlessStatement unlessStatement) {
                result.add(unlessStatement.getCondition());
                result.addAll(unlessStatement.getThenBlock().getStatements());
                result.add(unlessStatement.getElseBlock());
            }

            public void visitRUnlessModStatement(RUnlessModStatement unlessMod) {
                addModifierChildren(unlessMod);
            }

            public void visitRWhileStatement(RWhileStatement whileStatement) {
                result.add(whileStatement.getCondition());
                result.addAll(whileStatement.getLoopBody().getStatements());
            }

            public void visitRWhileModStatement(RWhileModStatement whileMod) {
                addModifierChildren(whileMod);
            }

            public void visitRUntilStatement(RUntilStatement untilStatement) {
                result.add(untilStatement.getCondition());
                result.addAll(untilStatement.getLoopBody().getStatements());
            }

            public void visitRUntilModStatement(RUntilModStatement untilMod) {
                addModifierChildren(untilMod);
            }

            // Adds the condition before the command, the same order the block forms use for
            // condition and body, so "x while c" aligns with a one-statement while loop.
            private void addModifierChildren(RModifierStatement modStatement) {
                result.add(modStatement.getCondition());
                result.add(modStatement.getCommand());
            }

            // Fallback for any element not handled above: collects the RPsiElement children of the
            // outer node, which is the element being visited.
            public void visitElement(PsiElement element) {
                result.addAll(RubyPsiUtil.getInstance().getChildrenByFilter(node, RPsiElement.class));
            }
        });

        // Strips nulls such as missing conditions or else blocks, so callers only get real
        // elements.
        return RubyPsiUtil.getInstance().collectNotNull(result);
    }

    /**
     * Pairs each keyword's block form with its modifier form: if with if-modifier gives true, if
     * with unless gives false.
     */
    private static boolean areSameControlKind(PsiElement node1, PsiElement node2) {
        if ((node1 instanceof RIfStatement || node1 instanceof RIfModStatement)
                && (node2 instanceof RIfStatement || node2 instanceof RIfModStatement)) {
            return true;
        }

        if ((node1 instanceof RUnlessStatement || node1 instanceof RUnlessModStatement)
                && (node2 instanceof RUnlessStatement || node2 instanceof RUnlessModStatement)) {
            return true;
        }

        if ((node1 instanceof RWhileStatement || node1 instanceof RWhileModStatement)
                && (node2 instanceof RWhileStatement || node2 instanceof RWhileModStatement)) {
            return true;
        }

        // The last group returns the node2 test directly, which gives the same outcome as the
        // three groups above.
        if (node1 instanceof RUntilStatement || node1 instanceof RUntilModStatement) {
            return node2 instanceof RUntilStatement || node2 instanceof RUntilModStatement;
        }

        return false;
    }

    /**
     * Checks the control kind first, so an if statement and an if modifier match even though their
     * classes differ; all other nodes must share a class and then pass every kind-specific test,
     * which follow the same rules as getNodeHash.
     */
    public boolean areNodesEqual(@NotNull PsiElement node1, @NotNull PsiElement node2) {
        if (areSameControlKind(node1, node2)) {
            return true;
        }
        // The casts of node2 below rely on both nodes having the same class.
        if (!node1.getClass().equals(node2.getClass())) {
            return false;
        }
        if (node1 instanceof RBinaryExpression) {
            // Operation types are compared by reference rather than by their text.
            if (((RBinaryExpression) node1).getOperationType() != ((RBinaryExpression) node2).getOperationType()) {
                return false;
            }
        }

        if (node1 instanceof RUnaryExpression) {
            if (!((RUnaryExpression) node1).getOperationName().equals(((RUnaryExpression) node2).getOperationName())) {
                return false;
            }
        }

        if (node1 instanceof RAssignmentExpression) {
            if (((RAssignmentExpression) node1).getOperationType() != ((RAssignmentExpression) node2).getOperationType()) {
                return false;
            }
        }

        if (node1 instanceof RSymbol) {
            if (!RubyPsiUtil.getInstance().getElementText(((RSymbol) node1).getContent()).equals(RubyPsiUtil.getInstance().getElementText(((RSymbol) node2).getContent()))) {
                return false;
            }
        }

        // With DISTINGUISH_LITERALS off any two literals of the same class match.
        if (node1 instanceof RLiteral) {
            if (settings.DISTINGUISH_LITERALS) {
                if (!((RLiteral) node1).getContent().equals(((RLiteral) node2).getContent())) {
                    return false;
                }
            }
        }

        if (node1 instanceof RGlobalVariable || node1 instanceof RConstant) {
            if (settings.DISTINGUISH_VARIABLES) {
                if (!node1.getText().equals(node2.getText())) {
                    return false;
                }
            }
        }

        if (node1 instanceof RField) {
            if (settings.DISTINGUISH_FIELDS) {
                if (!node1.getText().equals(node2.getText())) {
                    return false;
                }
            }
        }
        if (node1 instanceof RIdentifier) {
            final RIdentifier identifier = (RIdentifier) node1;
            // Only node1's kind is checked; node2 has the same class because of the class test
            // above.
            if (identifier.isParameterDeclaration() || identifier.isLocalVariable()) {
                if (settings.DISTINGUISH_VARIABLES) {
                    if (!identifier.getText().equals(node2.getText())) {
                        return false;
                    }
                }
            }
        }
        if (node1 instanceof RMethod) {
            if (!((RMethod)node1).getPresentableName(false).equals(((RMethod)node2).getPresentableName(false))) {
                return false;
            }

            final List<ArgumentInfo> argumentInfos1 = ((RMethod)node1).getArgumentInfos();
            final List<ArgumentInfo> argumentInfos2 = ((RMethod)node2).getArgumentInfos();

            // The size check comes first, so the lockstep loop below never advances the second
            // iterator past its end.
            if (argumentInfos1.size() != argumentInfos2.size()) {
                return false;
            }

            final Iterator<ArgumentInfo> iterator1 = argumentInfos1.iterator();
            final Iterator<ArgumentInfo> iterator2 = argumentInfos2.iterator();

            while (iterator1.hasNext()) {
                final ArgumentInfo info1 = iterator1.next();
                final ArgumentInfo info2 = iterator2.next();

                if (info1.getType() != info2.getType()) {
                    return false;
                }

                // Argument types must always match; names count only when DISTINGUISH_VARIABLES is
                // on.
                if (settings.DISTINGUISH_VARIABLES) {
                    if (!info1.getName().equals(info2.getName())) {
                        return false;
                    }
                }

            }
        }
        // Container full names must be equal whatever the flags say.
        if (node1 instanceof RContainer) {
            if (!((RContainer)node1).getFullName().equals(((RContainer)node2).getFullName())) {
                return false;
            }
        }

        // Reached only when no kind-specific test rejected the pair.
        return true;
    }

    @Override
    public boolean checkDeep(PsiElement node1, PsiElement node2) {
        return true;
    }

    public void visitNode(@NotNull PsiElement node) {
        // Uses the Ruby tree from the file's view provider, so a file holding several languages is
        // hashed through its Ruby part; if that is not an RFile nothing is hashed.
        final PsiFile file = node.getContainingFile().getViewProvider().getPsi(RubyLanguage.INSTANCE);
        if (file instanceof RFile) {
            for (RPsiElement element : ((RFile)file).getStatements()) {
                // Each top-level statement of the whole file is hashed on its own, not just the
                // node passed in, with this object supplying the Ruby rules.
                treeHasher.hash(element, this);
            }
        }
    }

    /**
     * Nothing is buffered during hashing, so there is nothing to flush.
     */
    public void hashingFinished() {
    }
}
