/*
 * Inspection visitor that checks a Ruby method's YARD param tags against its argument names. For a
 * method with tags it collects the argument names and walks the tags in order. It reports a param
 * tag that names no argument, or one that repeats a name seen before. reportTagProblem turns each
 * finding into a weak warning on the tag's first comment, with a RemoveTagQuickfix attached.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.util.containers.HashMap;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDPsiTag;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class YARDVisitor extends RubyInspectionVisitor {

  public YARDVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  public void visitRMethod(RMethod rMethod) {
    List<YARDTag> tags = rMethod.getYARDTags();
    if (tags.isEmpty()) return;

    // A set, so a duplicated argument name counts once.
    Set<String> argNames = new HashSet<String>();
    for (ArgumentInfo arg : rMethod.getArgumentInfos()) {
      argNames.add(arg.getName());
    }
    Map<String, YARDTag> usedTags = new HashMap<String, YARDTag>();
    for (YARDTag tag : tags) {
      if (tag instanceof YARDParamTag) {
        String paramName = ((YARDParamTag)tag).getName();
        if (!argNames.contains(paramName)) {
          reportTagProblem(tag, RBundle.message("inspection.yard.wrong.param", paramName));
        } else {
          YARDTag tagBefore = usedTags.get(paramName);
          if (tagBefore != null) {
            reportTagProblem(tag, RBundle.message("inspection.yard.several.param.tags", paramName));
          }
        }
        // put also runs for unknown names, so a second tag with an unknown name is reported as
        // unknown again, not as a duplicate.
        usedTags.put(paramName, tag);
      }
    }
  }

  private void reportTagProblem(YARDTag tag, String message) {
    // A tag not backed by comments has no place to mark, so it is skipped without a report.
    if (!(tag instanceof YARDPsiTag)) return;
    YARDPsiTag psiTag = (YARDPsiTag)tag;
    int[] textRange = psiTag.getTextRange();
    List<PsiComment> comments = psiTag.getComments();
    // As used here, textRange[0] is the index of the tag's first comment and [2] its last, and [1]
    // is the offset in the first comment where highlighting starts, running to that comment's end.
    PsiComment firstComment = comments.get(textRange[0]);
    myHolder.registerProblem(firstComment, message, ProblemHighlightType.WEAK_WARNING,
      new TextRange(textRange[1], firstComment.getTextLength()),
      new RemoveTagQuickfix(comments, textRange[0], textRange[2]));
  }
}
