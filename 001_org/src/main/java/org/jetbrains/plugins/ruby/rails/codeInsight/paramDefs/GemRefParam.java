/*
 * Supplies completion, resolution and a description for an argument that names a gem, looking gems
 * up through GemManager on the argument's module. With no module, both completion and resolution
 * give null.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.descgen.Formatter;

/**
 * A parameter naming a gem (gem 'rails' in a Gemfile): it completes to the gems the module has and
 * resolves to the folder of the gem named.
 */
public class GemRefParam extends ParamDefBase {
  @Override
  @Nullable
  public List<LookupElement> getAllVariants(final ParamContext context) {
    final Module module = context.getModule();
    if (module == null) return null;
    final List<LookupElement> result = new ArrayList<LookupElement>();
    for (GemInfo gem : GemManager.getAllGems(module)) {
      // Each gem the module has becomes one variant: its name paired with its version, shown with
      // the Rubygems icon. A null item from the factory is dropped rather than added.
      final LookupElement item = createTypedLookupItem(context, gem.getName(), gem.getVersion(), LookupItemType.String,
                                                       RubyIcons.Ruby.Rubygems);
      if (item != null) result.add(item);
    }
    return result;
  }

  @Override
  @Nullable
  public PsiElement resolveReference(final ParamContext context) {
    final Module module = context.getModule();
    final Project project = context.getProject();
    // The text written in the argument is looked up as the gem name. An unknown gem, a gem with no
    // file, or a missing project all resolve to null.
    final GemInfo gem = module != null ? GemManager.findGem(module, elementText(context)) : null;
    // Resolves to the gem's folder as a PSI directory, not to a file inside it.
    return gem != null && gem.getFile() != null && project != null ? PsiManager.getInstance(project).findDirectory(gem.getFile()) : null;
  }

  @Override
  public Map<String, String> getDescription(final Formatter formatter) {
    return wrapDescription("gem name");
  }
}
