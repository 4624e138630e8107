/*
 * Decides whether a Ruby class uses Mongoid and gathers facts from its class body.
 * isMongoidIncluded is the gate for the other checks: isMongoidMigration adds a check that the
 * file lies under the Rails models root, and getAttributesToValidate collects the argument names
 * of field, embedding and association calls through getAllCalls.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.hash.HashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class MongoidUtil {
  /**
   * Compared with the parent name of each included module, not with the included module itself.
   */
  public static final String MONGOID = "Mongoid";


  /**
   * Mongoid field and embedding calls, followed by Rails association calls; the evaluated
   * arguments of all of them count as attribute names.
   */
  public static final RubyCallType[] VALIDATES_CALL_TYPES = new RubyCallType[]{
          MongoidCallTypeProvider.EMBEDS_ONE,
          MongoidCallTypeProvider.EMBEDS_MANY,
          MongoidCallTypeProvider.EMBEDDED_IN,
          MongoidCallTypeProvider.FIELD,

          RailsCallTypeProvider.BELONGS_TO_CALL,
          RailsCallTypeProvider.HAS_ONE_CALL,
          RailsCallTypeProvider.HAS_MANY_CALL,
          RailsCallTypeProvider.HAS_AND_BELONGS_TO_MANY_CALL
  };

  public static final String TYPE_KEY = "type";

  /**
   * Checks if Mongoid module is included in the class
   */

  public static boolean isMongoidIncluded(@NotNull final RClass rClass) {
    // Symbol lookup relies on indexes, so during dumb mode the class is reported as not using
    // Mongoid.
    if (DumbService.isDumb(rClass.getProject())) {
      return false;
    }
    final Symbol classSymbol = SymbolUtil.getSymbolByContainer(rClass);
    if (classSymbol == null) {
      return false;
    }
    final PsiElement classElem = classSymbol.getPsiElement();
    if (classElem == null) {
      return false;
    }
    // The cast assumes that the symbol of a class container is a ClassModuleSymbol; any other
    // symbol type throws ClassCastException.
    final Collection<Symbol> includeSymbols = ((ClassModuleSymbol)classSymbol).getIncludeSymbols(classElem);
    for (Symbol includeSymbol : includeSymbols) {
      final Symbol spaceSymbol = includeSymbol.getParentSymbol();
      final String spaceSymbolName = spaceSymbol != null ? spaceSymbol.getName() : null;
      // Because the match is on the parent name, an include such as Mongoid::Document counts,
      // since its parent is Mongoid.
      if (spaceSymbolName != null && spaceSymbolName.equals(MONGOID)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isMongoidMigration(@NotNull final RClass rClass) {
    final VirtualFile vFile = rClass.getContainingFile().getVirtualFile();
    if (vFile == null) {
      return false;
    }

    // The file and Rails app checks run before the symbol-based Mongoid check.
    final RailsApp railsApp = RailsApp.fromPsiElement(rClass);
    if (railsApp == null) {
      return false;
    }
    final VirtualFile modelsRoot = railsApp.getModelsRoot();
    // The non-strict ancestor test also accepts a file that is the models root itself.
    return modelsRoot != null && isMongoidIncluded(rClass) && VfsUtilCore.isAncestor(modelsRoot, vFile, false);

  }

  public static Set<String> getAttributesToValidate(@NotNull final RClass rClass) {
    final Set<String> attributes = new HashSet<String>();
    // Classes without Mongoid give an empty set, and the same argument name from several calls
    // collapses into one entry.
    if (isMongoidIncluded(rClass)) {
      for (RCall call : getAllCalls(rClass, VALIDATES_CALL_TYPES)) {
        for (String evaluatedCallArgument : call.getEvaluatedCallArguments()) {
          attributes.add(evaluatedCallArgument);
        }
      }
    }
    return attributes;
  }

  public static List<RCall> getAllCalls(@NotNull final RClass rClass, final RubyCallType... callType) {
    final List<RCall> result = new ArrayList<RCall>();
    // Results are joined in the order of the given call types, and duplicates are kept; passing no
    // types gives an empty list.
    for (RubyCallType rubyCallType : callType) {
      result.addAll(rClass.findCallsOfType(rubyCallType));
    }
    return result;
  }
}
