package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.DynamicHashKeyProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.HashKeyParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

/**
 * A hash of options: {:key => value} or bare pairs at the end of the call. Keys are given as
 * strings (written as string or symbol), as symbols (a convertable whose toString() is the name:
 * written only as a symbol) or as {@link DynamicHashKeyProvider}s. Each key gets the hash's
 * {@link HashKeyParamDef}, each value the expression of its key. A call without the hash matches
 * too: an options hash may be left out.
 */
public class ParamDefHash extends ParamDefExpression {
  private static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz";

  private final boolean myAllowOtherKeys;
  private final ParamDefExpression myDefaultValue;
  private final Map<Object, ParamDefExpression> myKeys = new LinkedHashMap<Object, ParamDefExpression>();
  private final HashKeyParamDef myKeyParamDef = new HashKeyParamDef(this);

  /**
   * @param allowOtherKeys whether keys that are not declared are accepted (their values match the
   *                       default value)
   */
  public ParamDefHash(final boolean allowOtherKeys, @NotNull final ParamDefExpression defaultValue) {
    myAllowOtherKeys = allowOtherKeys;
    myDefaultValue = defaultValue;
  }

  public void addKey(@NotNull final Object key, @NotNull final ParamDefExpression value) {
    myKeys.put(key, value);
  }

  /**
   * @return whether any key may be written without a warning
   */
  public boolean areKeysOptional() {
    return myAllowOtherKeys;
  }

  /**
   * @return whether the keys may only be written in the Ruby 1.9 form (key: value); no signature
   * asks for that, both forms are offered
   */
  public boolean acceptsOnly19() {
    return false;
  }

  /**
   * @return the names of the keys, the declared ones first, then those the providers give
   */
  @NotNull
  public List<String> getKeys(@NotNull final ParamContext context) {
    final List<String> result = new ArrayList<String>();
    for (Object key : myKeys.keySet()) {
      if (key instanceof DynamicHashKeyProvider) {
        result.addAll(((DynamicHashKeyProvider) key).getKeys(context));
      } else {
        result.add(key.toString());
      }
    }
    return result;
  }

  /**
   * @return the key with this name (a declared key or the provider that has it), null when none
   */
  @Nullable
  public Object getKey(@NotNull final ParamContext context, @Nullable final String name) {
    if (name == null) return null;
    for (Object key : myKeys.keySet()) {
      if (key instanceof DynamicHashKeyProvider) {
        if (((DynamicHashKeyProvider) key).hasKey(context, name)) return key;
      } else if (name.equals(key.toString())) {
        return key;
      }
    }
    return null;
  }

  public boolean isSymbolKey(@NotNull final ParamContext context, @Nullable final String name) {
    final Object key = getKey(context, name);
    if (key instanceof DynamicHashKeyProvider) return ((DynamicHashKeyProvider) key).isSymbolOnly();
    return key instanceof ParamDefExpressionConvertable;
  }

  /**
   * @return the element the key in the context stands for; only provider keys point anywhere
   */
  @Nullable
  public PsiElement resolveKey(@NotNull final ParamContext context) {
    final String name = getKeyName(context.getValueElement());
    final Object key = getKey(context, name);
    return key instanceof DynamicHashKeyProvider ? ((DynamicHashKeyProvider) key).resolveKey(context, name) : null;
  }

  @NotNull
  @Override
  public List<ParamDefMatch> match(@NotNull final List<RPsiElement> args, final int start, @NotNull final ParamDefMatch before) {
    final List<ParamDefMatch> result = new ArrayList<ParamDefMatch>();
    if (start < args.size()) {
      final RPsiElement arg = args.get(start);
      if (arg instanceof RAssocList) {
        result.add(matchPairs(((RAssocList) arg).getElements(), before).moveTo(start + 1));
      } else if (arg instanceof RAssoc) {
        int end = start;
        while (end < args.size() && args.get(end) instanceof RAssoc) end++;
        result.add(matchPairs(args.subList(start, end), before).moveTo(end));
      } else if (start == args.size() - 1 && arg.getText().contains(DUMMY_IDENTIFIER)) {
        // a key being typed where the hash begins
        result.add(before.moveTo(start + 1).bind(arg, myKeyParamDef));
      }
    }
    result.add(before.moveTo(start));
    return result;
  }

  @NotNull
  private ParamDefMatch matchPairs(@NotNull final List<RPsiElement> pairs, @NotNull final ParamDefMatch before) {
    ParamDefMatch match = before;
    for (RPsiElement pair : pairs) {
      if (!(pair instanceof RAssoc)) {
        // a key without its value yet
        match = match.bind(pair, myKeyParamDef);
        continue;
      }
      final RPsiElement key = ((RAssoc) pair).getKey();
      final RPsiElement value = ((RAssoc) pair).getValue();
      if (key == null) continue;
      match = match.bind(key, myKeyParamDef);
      final ParamDefExpression valueExpression = getValueExpression(getKeyName(key));
      if (value != null && valueExpression != null) {
        final ParamDefMatch valueMatch = firstMatchOfAll(valueExpression, Collections.singletonList(value), match);
        if (valueMatch != null) match = valueMatch;
      }
    }
    return match;
  }

  /**
   * @return the name a key element gives: a symbol's without its colon, a string's without quotes
   */
  @NotNull
  private static String getKeyName(@NotNull final RPsiElement key) {
    final String text = RubyPsiUtil.getInstance().getElementText(key);
    return text.startsWith(":") ? text.substring(1) : text;
  }

  @Nullable
  private ParamDefExpression getValueExpression(@Nullable final String name) {
    if (name != null) {
      for (Map.Entry<Object, ParamDefExpression> entry : myKeys.entrySet()) {
        if (!(entry.getKey() instanceof DynamicHashKeyProvider) && name.equals(entry.getKey().toString())) {
          return entry.getValue();
        }
      }
      // provider keys can't be told without a context: their values take the first provider's
      for (Map.Entry<Object, ParamDefExpression> entry : myKeys.entrySet()) {
        if (entry.getKey() instanceof DynamicHashKeyProvider) return entry.getValue();
      }
    }
    return myAllowOtherKeys ? myDefaultValue : null;
  }

  @Nullable
  private static ParamDefMatch firstMatchOfAll(@NotNull final ParamDefExpression expression, @NotNull final List<RPsiElement> elements,
                                               @NotNull final ParamDefMatch before) {
    final int end = before.getEnd();
    for (ParamDefMatch match : expression.match(elements, 0, before.moveTo(0))) {
      if (match.getEnd() == elements.size()) return match.moveTo(end);
    }
    return null;
  }
}
