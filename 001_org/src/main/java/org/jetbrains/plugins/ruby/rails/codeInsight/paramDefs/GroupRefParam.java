/*
 * Gathers group names by scanning every call in the Gemfile for group calls, and serves both
 * completion and resolution from that one map. The map keeps names in the order they first appear.
 * For a name written in several group calls, it keeps the argument from the first. Each request
 * rescans the file, since nothing is cached between calls.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.descgen.Formatter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * A parameter naming a Bundler group (gem 'rspec', :group => :test): it completes to the groups
 * the Gemfile opens with group blocks and resolves to the name in the first such block. Any name
 * makes a group, so none is reported.
 */
public class GroupRefParam extends ParamDefBase {
  private static final String GROUP_CALL = "group";

  @Override
  @Nullable
  public List<LookupElement> getAllVariants(final ParamContext context) {
    final List<LookupElement> result = new ArrayList<LookupElement>();
    for (String name : collectGroups(context).keySet()) {
      final LookupElement item = createLookupItem(context, name, LookupItemType.Symbol, null);
      if (item != null) result.add(item);
    }
    return result;
  }

  @Override
  @Nullable
  public PsiElement resolveReference(final ParamContext context) {
    // The name as written in the argument is looked up directly; a name that no group call opens
    // resolves to null.
    return collectGroups(context).get(elementText(context));
  }

  @Override
  protected boolean inspectionEnabledFor(final ParamContext context) {
    return false;
  }

  @Override
  public Map<String, String> getDescription(final Formatter formatter) {
    return wrapDescription("group name");
  }

  /**
   * The names the group calls of the file open, each with its first place.
   */
  @NotNull
  private static Map<String, RPsiElement> collectGroups(final ParamContext context) {
    final Map<String, RPsiElement> groups = new LinkedHashMap<String, RPsiElement>();
    for (RCall call : PsiTreeUtil.findChildrenOfType(context.getRFile(), RCall.class)) {
      if (!GROUP_CALL.equals(call.getCommand())) continue;
      for (RPsiElement argument : call.getArguments()) {
        // Skips the very argument being completed or resolved, so a half-typed name inside a group
        // call is neither offered nor resolved to itself.
        if (argument == context.getValueElement()) continue;
        // Only symbol and string arguments count. In group :test, 'dev' both count as names, while
        // an options hash is passed over.
        if (argument instanceof RSymbol || argument instanceof RStringLiteral) {
          final String name = RubyPsiUtil.getInstance().getElementText(argument);
          // The containsKey check keeps the first place when a name repeats. For example, with two
          // group :test blocks, :test resolves to the first.
          if (name != null && !groups.containsKey(name)) groups.put(name, argument);
        }
      }
    }
    return groups;
  }
}
