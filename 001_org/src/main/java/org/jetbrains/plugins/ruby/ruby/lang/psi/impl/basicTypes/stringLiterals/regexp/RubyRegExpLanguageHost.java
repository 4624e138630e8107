/*
 * Tells the platform's regexp support which syntax features Ruby patterns allow. It answers fixed
 * yes or no questions about escaping, comments, quantifiers and references. Named groups and named
 * references are allowed only when the host literal is not at the Ruby 1.8 level. Lookups of
 * character properties and classes are delegated to Ruby19RegexpPropertiesProvider.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.intellij.lang.regexp.RegExpLanguageHost;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class RubyRegExpLanguageHost implements RegExpLanguageHost {
  /**
   * The provider singleton is fetched once per host instance and serves every property lookup.
   */
  final Ruby19RegexpPropertiesProvider myPropertiesProvider = Ruby19RegexpPropertiesProvider.getInstance();

  public RubyRegExpLanguageHost() {
  }

  @Override
  public boolean characterNeedsEscaping(char c) {
    // Four characters count as needing escape; the slash matches the escaped slash that
    // RegexpLiteralTextEscaper strips from the host text.
    return c == ']' || c == '}' || c == '/' || c == '\n';
  }

  @Override
  public boolean supportsPerl5EmbeddedComments() {
    return true;
  }

  @Override
  public boolean supportsPossessiveQuantifiers() {
    return true;
  }

  @Override
  public boolean supportsPythonConditionalRefs() {
    return false;
  }

  @Override
  public boolean supportsNamedGroupSyntax(RegExpGroup group) {
    // A named group is supported only if it uses the Ruby form and its host literal is not at the
    // Ruby 1.8 level.
    if (!group.isRubyNamedGroup()) {
      return false;
    } else {
      return !isRuby18Enabled2(group);
    }
  }

  @Override
  public boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref) {
    // Named references follow the same two conditions as named groups.
    if (!ref.isRubyNamedGroupRef()) {
      return false;
    } else {
      return !isRuby18Enabled2(ref);
    }
  }

  @Override
  public boolean supportsExtendedHexCharacter(RegExpChar regExpChar) {
    // Reported as unsupported for every character, whatever the language level.
    return false;
  }

  @Override
  public boolean isValidCategory(@NotNull String category) {
    return this.myPropertiesProvider.isValidCategory(category);
  }

  @Override
  @NotNull
  public String[][] getAllKnownProperties() {
    // The provider's array is returned as it is, with no copy made here.
    String[][] allKnownProperties = this.myPropertiesProvider.getAllKnownProperties();
    return allKnownProperties;
  }

  @Override
  @Nullable
  public String getPropertyDescription(@Nullable String name) {
    return this.myPropertiesProvider.getPropertyDescription(name);
  }

  @Override
  @NotNull
  public String[][] getKnownCharacterClasses() {
    String[][] knownCharacterClasses = this.myPropertiesProvider.getKnownCharacterClasses();
    return knownCharacterClasses;
  }

  private static boolean isRuby18Enabled2(RegExpElement element) {
    // The regexp element sits in injected text, so the level comes from the Ruby literal hosting
    // it, checked with the same RubyVMOptions test that RegexpInjector uses to pick the language.
    PsiLanguageInjectionHost injectionHost = InjectedLanguageManager.getInstance(element.getProject()).getInjectionHost(element);
    return RubyVMOptions.getInstance().isRuby18Enabled(RubyPsiUtil.getInstance().getLanguageLevel(injectionHost));
  }
}
