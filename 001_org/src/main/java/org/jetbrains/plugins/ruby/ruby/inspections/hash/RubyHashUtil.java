/*
 * Sorts the arguments of a Hash[...] expression into the shapes the hash inspections act on, and
 * pulls the key out of each pair in the nested-array shape. checkSyntax picks a shape from the
 * first argument and checks the rest against it, using hasBadSyntax for the array shape.
 * collectKeysFromArray walks the same nesting that hasBadSyntax accepts but casts without
 * checking. It therefore expects lists that checkSyntax has already classified as ARRAY_TYPE.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.psi.PsiElement;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyHashUtil {
    public static RubyHashType checkSyntax(RArrayIndexing e) {
        PsiElement first = e.getFirstChild();
        // Only a receiver whose text is exactly Hash is inspected, and any other receiver text
        // yields NO_ACTION_TYPE.
        if (first == null || !"Hash".equals(first.getText()))
            return RubyHashType.NO_ACTION_TYPE;

        List<RPsiElement> children = e.getIndexes();
        int childrenCount = children.size();

        // Hash[] with no arguments is left alone rather than reported.
        if (childrenCount == 0) {
            return RubyHashType.NO_ACTION_TYPE;
        }

        RPsiElement firstChild = children.get(0);
        // Array form is valid when every pair array holds exactly two elements that are neither
        // arrays nor pairs, as in Hash[[1, 2], [3, 4]].
        if (firstChild instanceof RArray) {
            boolean badSyntax = hasBadSyntax(children, false);
            if (badSyntax) {
                return RubyHashType.BAD_SYNTAX_TYPE;
            } else {
                return RubyHashType.ARRAY_TYPE;
            }
        } else if (firstChild instanceof RAssoc) {
            // Pair form is accepted only when every argument is a key => value pair, so a mix such
            // as Hash[a => 1, 2] becomes BAD_SYNTAX_TYPE.
            boolean isAssocType = true;

            for (RPsiElement child : children) {
                if (!(child instanceof RAssoc)) {
                    isAssocType = false;
                    break;
                }
            }

            if (isAssocType) {
                return RubyHashType.ASSOC_TYPE;
            } else {
                return RubyHashType.BAD_SYNTAX_TYPE;
            }
        } else if (firstChild instanceof RBlockCall || firstChild instanceof RCall) {
            return RubyHashType.NO_ACTION_TYPE;
        } else {
            // In a flat key, value list, any nested array or pair makes the whole list bad syntax.
            for (RPsiElement child : children) {
                if (child instanceof RAssoc || child instanceof RArray)
                    return RubyHashType.BAD_SYNTAX_TYPE;
            }
            // hash list;
            if (childrenCount > 1 && childrenCount % 2 == 1 && !(firstChild instanceof RArrayToArguments)) {
                return RubyHashType.ODD_NUMBER_OF_PARAMETERS_TYPE;
            } else {
                return RubyHashType.LIST_TYPE;
            }
        }
    }

    /**
     * When isCycle is true, the list is the elements of one pair array and must hold exactly two
     * plain values. Otherwise it is an outer level whose children must all be arrays.
     */
    private static boolean hasBadSyntax(List<RPsiElement> children, boolean isCycle) {
        int childrenCount = children.size();
        if (childrenCount == 0) {
            return false;
        }
        if (isCycle) {
            if (childrenCount != 2) {
                return true;
            }

            RPsiElement firstChild = children.get(0);
            RPsiElement secondChild = children.get(1);

            return firstChild instanceof RArray || firstChild instanceof RAssoc || secondChild instanceof RArray || secondChild instanceof RAssoc;
        } else {
            RPsiElement firstChild = children.get(0);
            // Trace of Hash[[[1, 2]]]: there is one child, an array whose single element [1, 2] is
            // checked as a pair and passes.
            if (childrenCount == 1) {
                if (!(firstChild instanceof RArray)) {
                    return true;
                }
                List<RPsiElement> nested = ((RArray) firstChild).getElements();
                // A single element inside the one array is itself a pair.
                if (nested.size() == 1) {
                    return !(nested.get(0) instanceof RArray) || hasBadSyntax(((RArray) nested.get(0)).getElements(), true);
                }
                return hasBadSyntax(nested, false);
            } else {
                for (RPsiElement child : children) {
                    if (!(child instanceof RArray)) {
                        return true;
                    }
                }

                for (RPsiElement child : children) {
                    if (hasBadSyntax(((RArray) child).getElements(), true))
                        return true;
                }

                return false;
            }
        }
    }

    /**
     * Returns the first element of each pair in source order, following the same recursion as
     * hasBadSyntax. An empty list gives an empty result.
     */
    public static List<RPsiElement> collectKeysFromArray(List<RPsiElement> children, boolean isCycle) {

        List<RPsiElement> keys = new LinkedList<RPsiElement>();

        int childrenCount = children.size();
        if (childrenCount == 0) {
            return keys;
        }

        if (isCycle) {
            // Within a pair, the key is the element at index 0, and the value at index 1 is never
            // collected.
            keys.add(children.get(0));
        } else {
            RPsiElement firstChild = children.get(0);
            if (childrenCount == 1) {
                List<RPsiElement> nestedChildren = ((RArray) firstChild).getElements();
                if (nestedChildren.size() == 1) {
                    keys.addAll(collectKeysFromArray(((RArray) nestedChildren.get(0)).getElements(), true));
                } else {
                    keys.addAll(collectKeysFromArray(nestedChildren, false));
                }
            } else {
                for (RPsiElement child : children) {
                    List<RPsiElement> nestedChildren = ((RArray) child).getElements();
                    keys.addAll(collectKeysFromArray(nestedChildren, true));
                }
            }
        }

        return keys;
    }
}
