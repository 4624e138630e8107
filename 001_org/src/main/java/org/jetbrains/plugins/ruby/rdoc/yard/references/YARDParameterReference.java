/*
 * Links a parameter name in a YARD comment to the matching argument of the Ruby method that the
 * comment documents. The name is cut from the comment text once, at construction. resolve matches
 * it against the method's arguments, getVariants offers every argument name, and a rename rebuilds
 * the comment text with the new name spliced in.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class YARDParameterReference extends PsiReferenceBase {
    private List<RArgument> arguments;
    private String parameterName;

    public YARDParameterReference(PsiElement psiElement, TextRange range, RMethod method) {
        super(psiElement, range, true);
        arguments = method.getArguments();
        // The range is relative to the element's own text. For example, in "@param foo bar" the
        // range 7..10 gives "foo".
        parameterName = psiElement.getText().substring(range.getStartOffset(), range.getEndOffset());
    }

    public PsiElement resolve() {

        for (RArgument argument : arguments) {
            // The first argument with an equal name wins, and its identifier is returned, so
            // navigation lands on the name token rather than on the whole argument.
            if (parameterName.equals(argument.getName())) {
                return argument.getIdentifier();
            }
        }

        return null;
    }

    @NotNull
    public Object[] getVariants() {
        final List<String> argumentNames = new ArrayList<String>();

        for (RArgument arg : arguments) {
            argumentNames.add(arg.getName());
        }

        return ArrayUtil.toObjectArray(argumentNames);
    }

    public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
        String fullElementText = getElement().getText();
        TextRange range = getRangeInElement();
        String newText = fullElementText.substring(0, range.getStartOffset()) + newElementName +
                fullElementText.substring(range.getEndOffset());
        // The text before the range, the new name and the text after it are joined and parsed as a
        // Ruby file, and the first child of that file replaces this element. For example, renaming
        // foo to bar turns "@param foo x" into "@param bar x".
        return myElement.replace(RubyElementFactory.createRubyFile(getElement().getProject(), newText).getFirstChild());
    }

}
