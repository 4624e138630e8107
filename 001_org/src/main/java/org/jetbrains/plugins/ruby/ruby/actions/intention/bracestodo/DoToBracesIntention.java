/*
 * Offers an editor intention that rewrites a Ruby do...end block as a brace block. Availability
 * and replacement go through the inherited available and replaceBlock helpers, each given
 * RDoCodeBlock.class as the block type. This class supplies the new text in buildBlockText, which
 * matches the block's source against a regular expression and keeps its variables and body.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;

public class DoToBracesIntention
    extends BraceConvert
    implements IntentionAction {

    private static final Logger logger = Logger.getInstance(DoToBracesIntention.class);

    @NotNull
    @Override
    public String getText() {
        return RBundle.message("ruby.intentions.do.to.braces");
    }

    @NotNull
    @Override
    public String getFamilyName() {
        return RBundle.message("ruby.intentions.do.to.braces");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        return available(editor, file, RDoCodeBlock.class);
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        replaceBlock(project, editor, file, RDoCodeBlock.class);
    }

    @Override
    public boolean startInWriteAction() {
        // Returning true makes the platform run invoke inside a write action, so the document may
        // be edited there.
        return true;
    }

    @Override
    protected String buildBlockText(@NotNull RCodeBlock block) {
        StringBuilder resultBuilder = new StringBuilder("{");

        // processBlockVars must run before the body is appended, since it also writes "|vars|"
        // into the builder right after "{". For "do |x| puts x end" the regex becomes
        // ^do\s*\|\s*\Qx\E\s*\|(.*)end$, group 1 is " puts x ", and the result is "{|x|puts x}".
        final String regex = "^do" + processBlockVars(resultBuilder, block.getBlockVariables()) + "(.*)end$";
        // DOTALL lets (.*) also match line breaks, so multi-line bodies are captured.
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        final String blockText = block.getText();
        Matcher matcher = pattern.matcher(blockText);
        // matches() requires the whole text to fit. Otherwise the error is logged and the result
        // holds only the braces and any block variables.
        if (matcher.matches()) {
            if (matcher.group(1) != null) {
                resultBuilder.append(trimIfRequired(matcher.group(1)));
            }
        } else {
            logger.error("unable to match do-end block text regexp=(" + regex + ") block = (" + blockText + ")");
        }

        resultBuilder.append("}");
        return resultBuilder.toString();
    }

    @NotNull
    private static String processBlockVars(@NotNull StringBuilder blockBuilder, @Nullable RBlockVariables vars) {
        if (vars == null) {
            return "";
        }
        final String varsText = vars.getText();
        blockBuilder.append("|").append(varsText).append("|");
        // Pattern.quote makes any regex metacharacters in the variable text match literally.
        // Whitespace is allowed around each pipe.
        return "\\s*\\|\\s*" + Pattern.quote(varsText) + "\\s*\\|";
    }

    @NotNull
    private static String trimIfRequired(@NotNull String sample) {
        // Single-line bodies are trimmed. A body whose trimmed text still contains a newline is
        // returned unchanged, with its leading and trailing whitespace kept.
        final String trimmed = sample.trim();
        if (trimmed.contains("\n")) {
            return sample;
        } else {
            return trimmed;
        }
    }
}
