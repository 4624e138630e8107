package org.jetbrains.plugins.ruby.erb;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.plugins.ruby.erb.psi.IERbElementType;

/**
 * Node types of the ERb tree.
 */
public interface ERbElementTypes {
  IFileElementType ERB_FILE = new IFileElementType("ERB_FILE", ERbLanguage.RHTML);
  /** a "<%# ... %>" comment */
  IElementType RHTML_COMMENT_ELEMENT = new IERbElementType("RHTML_COMMENT_ELEMENT");
  /** a "<% ... %>" or "<%= ... %>" tag: an ERbRubyInjectionTag */
  IElementType RUBY_INJECTION_TAG = new IERbElementType("RUBY_INJECTION_TAG");
}
