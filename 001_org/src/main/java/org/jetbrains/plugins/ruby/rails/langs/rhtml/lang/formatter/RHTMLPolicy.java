package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;

import org.jetbrains.plugins.ruby.erb.ERbLanguage;

/**
 * The code style of RHTML (ERb) files: how far each level of Ruby blocks indents the lines inside it.
 */
public class RHTMLPolicy extends XmlFormattingPolicy {
  public RHTMLPolicy(final CodeStyleSettings settings, final FormattingDocumentModelImpl documentModel) {
    super(settings, documentModel);
  }

  /**
   * The spaces of one indent level in ERb files.
   */
  public int getIndentSize() {
    return getSettings().getCommonSettings(ERbLanguage.RHTML).getIndentOptions().INDENT_SIZE;
  }
}
