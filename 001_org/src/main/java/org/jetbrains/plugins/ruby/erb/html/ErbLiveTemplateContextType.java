/*
 * Declares an IDE live-template context named by the "RHTML" id that covers whole ERb files and
 * highlights its templates with the ERb file highlighter.
 */
package org.jetbrains.plugins.ruby.erb.html;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.erb.highlighting.ERbFileHighlighterImpl;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;

public class ErbLiveTemplateContextType extends TemplateContextType {
  @NonNls private static final String CONTEXT_ID = "RHTML";

  public ErbLiveTemplateContextType() {
    super(CONTEXT_ID, RBundle.message("live.templates.context.erb.name"));
  }

  /**
   * The offset is ignored, so every position inside an ERbFile counts as in context, and any other
   * file type never does.
   */
  public boolean isInContext(@NotNull final PsiFile file, final int offset) {
    return file instanceof ERbFile;
  }

  public SyntaxHighlighter createHighlighter() {
    return new ERbFileHighlighterImpl();
  }
}
