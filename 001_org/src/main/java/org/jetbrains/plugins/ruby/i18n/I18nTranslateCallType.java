package org.jetbrains.plugins.ruby.i18n;

import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

/**
 * Calls of Rails' (and the I18n gem's) translate helper, t or translate: each symbol or plain string
 * argument is a translation key.
 */
public class I18nTranslateCallType extends RubyCallType {
  public static final I18nTranslateCallType T_CALL = new I18nTranslateCallType("t");
  public static final I18nTranslateCallType TRANSLATE_CALL = new I18nTranslateCallType("translate");

  /**
   * :key, :"a.b" or :'a.b'
   */
  private static final Pattern SYMBOL = Pattern.compile(":(?:([\\w?!]+)|\"([^\"]*)\"|'([^']*)')");

  public I18nTranslateCallType(@NonNls @NotNull final String commandName) {
    super(commandName, false);
  }

  /**
   * One key reference per symbol or plain string argument; options hashes and other expressions
   * give none.
   */
  @NotNull
  @Override
  public List<PsiReference> createReferences(@NotNull final RCall call, @NotNull final List<RPsiElement> arguments) {
    final List<PsiReference> references = new ArrayList<PsiReference>();
    for (RPsiElement argument : arguments) {
      final Matcher symbol = SYMBOL.matcher(argument.getText());
      final String key = argument instanceof RStringLiteral ? evaluateArgument(argument)
                         : symbol.matches() ? (symbol.group(1) != null ? symbol.group(1) : symbol.group(2) != null ? symbol.group(2) : symbol.group(3))
                         : null;
      if (key != null) {
        references.add(new I18nTranslateReference(call, argument, key));
      }
    }
    return references;
  }

  /**
   * Registers t and translate with the call types.
   */
  public static class Provider implements RubyCallTypeProvider {
    public void registerCallTypes(final RubyCallTypeRegistry registry) {
      registry.registerCallTypes(T_CALL, TRANSLATE_CALL);
    }
  }
}
