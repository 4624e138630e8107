/*
 * Finds and interprets association declarations (the has_many, belongs_to, has_one,
 * has_and_belongs_to_many calls and the Mongoid embeds/embedded_in calls) inside Ruby model
 * classes, and turns them into model classes, types and generated source text. getAssociations and
 * getAssociationName pick declaration calls out of a class body; the public entry point
 * resolveToModel calls resolveAssociationModel, which reads the :through, :source, :class_name and
 * :polymorphic options and then tries an explicit class name, a through chain, an inflected
 * default name and a file scan, in that order. A visited set shared through the whole recursion
 * stops loops between through-associations. createAssociationTypeFromIdentifier builds a type for
 * an identifier from the matching association, and createAssociation and createAssociationText go
 * the other way, from a parameter map to a new call.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociationsCallTypes;
import org.jetbrains.plugins.ruby.mongoid.MongoidCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.codeInsight.ActiveRecordType;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RAbstractCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class AssociationsUtil {
  /**
   * Keys of the parameter map read by createAssociationText; this one holds the association name,
   * which is required.
   */
  @NonNls public static final String ASSOCIATION_NAME = "association.name";
  @NonNls public static final String ASSOCIATION_TYPE = "association.type";
  @NonNls public static final String ASSOCIATION_CLASS_NAME = "association.class.name";
  @NonNls public static final String ASSOCIATION_THROUGH = "association.through";
  @NonNls public static final String ASSOCIATION_SOURCE = "association.through.source";

  /**
   * The call types that count as associations; isAssociationCall tests membership in this set.
   */
  public static final Set<RubyCallType> TYPES = AssociationsCallTypes.TYPES;

  private AssociationsUtil() {
  }

  /**
   * Looks only at the direct structure elements of the class, so associations declared in nested
   * blocks are not found. A null or non-class element gives an immutable empty list, and an
   * association call with no arguments is dropped because it has no name.
   */
  @NotNull
  public static List<RCall> getAssociations(@Nullable PsiElement element) {
    final List<RCall> result;
    if (element != null && element instanceof RClass) {
      final RClass rc = (RClass)element;
      result = new ArrayList<RCall>();
      for (RPsiStructureElement el : rc.getStructureElements()) {
        if (isAssociationCall(el) && getAssociationName((RCall)el) != null) {
          result.add((RCall)el);
        }
      }
    }
    else {
      result = Collections.emptyList();
    }
    return result;
  }

  /**
   * Returns the first argument of the first association whose name text equals the given name, so
   * for duplicate declarations the earlier one wins.
   */
  @Nullable
  public static PsiElement resolveToAssociationName(@NotNull RClass modelClass, @NotNull String associationName) {
    for (RCall association : getAssociations(modelClass)) {
      final String name = getAssociationName(association);
      if (associationName.equals(name)) return getAssociationNameElement(association);
    }
    return null;
  }

  /**
   * Never returns null: with no named associations it returns the shared immutable empty list,
   * otherwise a mutable list in declaration order, which may contain duplicates.
   */
  @Nullable
  public static List<String> getAssociationsNames(@NotNull RClass modelClass) {
    List<String> result = new ArrayList<String>(2);
    for (RCall association : getAssociations(modelClass)) {
      final String associationName = getAssociationName(association);
      if (!StringUtil.isEmpty(associationName)) {
        result.add(associationName);
      }
    }

    return result.isEmpty() ? Collections.<String>emptyList() : result;
  }

  /**
   * The assertion is skipped in unit-test mode. Without a module or an available inflector it
   * returns null at once, because the default-name steps need the inflector to classify plural
   * names.
   */
  @Nullable
  public static RClass resolveToModel(@NotNull final RCall association) {
    assert ApplicationManager.getApplication().isUnitTestMode() || isAssociationCall(association) :
      association.getName() + " isn't association call, " + association.getContainingFile().getName();

    final Module module = ModuleUtilCore.findModuleForPsiElement(association);
    if (module == null || !InflectorService.getInstance(module).isInflectorAvailable()) {
      return null;
    }

    // Each top-level resolution gets its own visited set, so the cycle guard lasts for one
    // resolution only.
    return resolveAssociationModel(association, new HashSet<RCall>());
  }

  @Nullable
  private static RClass resolveAssociationModel(final RCall association, HashSet<RCall> visited) {
    if (visited.contains(association)) return null;
    visited.add(association);

    // in a case when the name of the association explicitly specifies nested class or different name
    String explicitName = null;
    String through = null;
    String source = null;
    String polymorphic = null;

    // Each option keeps the first value found across the arguments, so a repeated key in a later
    // hash argument is ignored.
    for (RPsiElement psiElement : association.getCallArguments().getElements()) {
      through = through == null ? getHashArgumentValue("through", psiElement) : through;
      source = source == null ? getHashArgumentValue("source", psiElement) : source;
      explicitName = explicitName == null ? getHashArgumentValue("class_name", psiElement) : explicitName;
      polymorphic = polymorphic == null ? getHashArgumentValue("polymorphic", psiElement) : polymorphic;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(association);
    final String associationName = getAssociationName(association);

    // The through path is taken only when the association type allows it; the source option, when
    // present, replaces the association name as the name searched for in the through model.
    if (through != null && getAssociationType(association).allowsThrough()) {
      return resolveThroughAssociation(module, association, through, explicitName, (source != null) ? source : associationName, visited);
    }

    // findModel returns null for a null name, so with no class_name this first lookup always
    // fails. Once class_name or through has been given, its result is final even when it is null,
    // and the name-based fallbacks below are not tried.
    RClass foreignModel = findModel(explicitName, module);
    if (foreignModel != null || through != null || explicitName != null) {
      return foreignModel;
    }

    // trying default model name
    String defaultModelName;
    if (isSingularAssociation(association)) {
      defaultModelName = NamingConventions.toCamelCase(associationName);
    }
    else {
      defaultModelName = classifyName(module, associationName);
    }
    foreignModel = findModel(defaultModelName, module);
    // Only an unresolved belongs_to goes on to the polymorphic check; every other type returns its
    // possibly null result here.
    if (foreignModel != null || AssociationType.BELONGS_TO != getAssociationType(association)) {
      return foreignModel;
    }

    // trying to look the model by the association name in case it is a polymorphic belongs_to
    if (!Comparing.strEqual("true", polymorphic)) {
      return foreignModel;
    }
    return findModelInModelsRoot(module, associationName);
  }

  /**
   * Scans only the direct children of the models root, not its subfolders, and returns the first
   * top-level class whose interpretation marks the association name as an attribute definition.
   */
  @Nullable
  private static RClass findModelInModelsRoot(final Module module, final String associationName) {
    final RailsApp railsApp = RailsApp.fromModule(module);
    if (railsApp == null) return null;
    final VirtualFile root = railsApp.getModelsRoot();
    if (root == null) return null;

    for (VirtualFile child : root.getChildren()) {
      if (!RubyVirtualFileScanner.isRubyFile(child)) continue;
      // Every Ruby file under the models root is expected to have a Ruby PSI file; the assertion
      // states that.
      final RFile file = (RFile)PsiManager.getInstance(module.getProject()).findFile(child);
      assert file != null;
      // A one-slot flag, needed because the anonymous visitor cannot assign a local variable; once
      // it is set the method returns, so it is never reset between classes.
      final Ref<Boolean> validate = new Ref<Boolean>(false);
      final RPsiElementVisitor visitor = new RPsiElementVisitor() {
        @Override
        public boolean visitElement(RPsiElement element) {
          if (element instanceof RCall) {
            RCall call = (RCall)element;
            if (ActiveRecordModel.ENTRY_POINT_CALLS.contains(call.getName())) {
              return true;
            }
          }
          if (element instanceof RIdentifier) {
            RIdentifier identifier = (RIdentifier)element;
            String name = identifier.getName();
            // An identifier counts only if it holds an attribute definition, is not self, and has
            // exactly the association's name.
            if (identifier.isAttributeDefinitionHolder() && !name.equals("self") && name.equals(associationName)) {
              validate.set(true);
            }
            return true;
          }
          return false;
        }
      };
      for (RClass rClass : RContainerUtil.getTopLevelClasses(file)) {
        new RubyPsiInterpreter().interpret(rClass, visitor);
        if (validate.get()) {
          return rClass;
        }
      }
    }
    return null;
  }

  /**
   * Returns null instead of a guess when no inflector is available, so callers must allow for a
   * null result.
   */
  @Nullable
  public static String singularize(Module module, String name) {
    final InflectorService inflector = InflectorService.getInstance(module);
    return inflector.isInflectorAvailable() ? inflector.singularize(name) : null;
  }

  @Nullable
  private static String classifyName(Module module, String underlinedName) {
    final InflectorService inflector = InflectorService.getInstance(module);
    return inflector.isInflectorAvailable() ? inflector.classify(underlinedName) : null;
  }

  /**
   * Resolves in two steps: find the model the through option points at, then resolve the
   * association in that model that matches the (source or association) name.
   */
  @Nullable
  private static RClass resolveThroughAssociation(Module module, RCall association, String through, String explicitName, String associationName, HashSet<RCall> visited) {
    RClass throughTarget = resolveAssociationTarget(module, association, through, associationName, visited);
    return findMatchingAssociation(module, association, associationName, explicitName, visited, throughTarget);
  }

  /**
   * First treats the through name as a model name (memberships is classified to Membership). If no
   * such model exists, the through name is taken as another association in the same class, which
   * is then resolved recursively.
   */
  @Nullable
  private static RClass resolveAssociationTarget(Module module, RCall association, String throughName, String associationName, HashSet<RCall> visited) {
    String associatedTargetModelName = classifyName(module, throughName);
    RClass associatedTargetModel = findModel(associatedTargetModelName, module);
    if (associatedTargetModel != null) {
      return associatedTargetModel;
    }

    RClass throughContainer = RubyPsiUtil.getInstance().getContainingRClass(association);
    return findMatchingAssociation(module, association, throughName, associationName, visited, throughContainer);
  }

  /**
   * Only classes whose file lies strictly inside the app's models root are accepted. A name that
   * contains the namespace delimiter is looked up in the index by the part after its last
   * delimiter (the code skips two characters past it), and a hit is accepted only if its full
   * qualified name equals the given name without a leading delimiter.
   */
  @Nullable
  public static RClass findModel(@Nullable String modelName, @Nullable Module module) {
    if (modelName == null || module == null) return null;

    final RailsApp railsApp = RailsApp.fromModule(module);
    final VirtualFile root = railsApp != null ? railsApp.getModelsRoot() : null;
    if (root == null) return null;

    boolean qualified = modelName.contains(RNameUtilCore.SYMBOL_DELIMITER);
    final String shortName = qualified
                             ? modelName.substring(modelName.lastIndexOf(RNameUtilCore.SYMBOL_DELIMITER) + 2)
                             : modelName;

    final Project project = module.getProject();
    // For an unqualified name the first indexed class under the models root is returned, even if
    // several namespaces define a class with that short name.
    for (RPsiElement element : RubyClassModuleNameIndex.find(project, shortName, GlobalSearchScope.allScope(project))) {
      final VirtualFile file = element.getContainingFile().getVirtualFile();
      if (!(element instanceof RClass) || file == null || !VfsUtilCore.isAncestor(root, file, true)) {
        continue;
      }

      final RClass klass = (RClass)element;
      if (qualified) {
        final Symbol symbol = SymbolUtil.getSymbolByContainer(klass);
        if (symbol != null) {
          String fullQualifiedName = SymbolUtil.getSymbolFullQualifiedName(symbol);
          String fullPath = modelName.startsWith(RNameUtilCore.SYMBOL_DELIMITER)
                            ? modelName.substring(2)
                            : modelName;
          boolean result = Comparing.strEqual(fullQualifiedName, fullPath);
          if (!result) continue;
        } else {
          continue;
        }
      }

      return klass;
    }

    return null;
  }

  /**
   * getAssociations returns an empty list for a null class, so a missing through container simply
   * yields null. The first matching association is resolved with the shared visited set, and its
   * result is returned even if it is null.
   */
  @Nullable
  private static RClass findMatchingAssociation(Module module, RCall association, String throughName, String associationName, HashSet<RCall> visited, RClass throughContainer) {
    final List<RCall> throughAssociations = getAssociations(throughContainer);
    for (RCall throughAssociation : throughAssociations) {
      if (isMatchingAssociation(module, association, associationName, throughName, throughAssociation)) {
        return resolveAssociationModel(throughAssociation, visited);
      }
    }
    return null;
  }

  /**
   * A candidate must have the same call type as the original association or be a belongs_to. It
   * then matches if any of three tests holds: the first name string equals the candidate's name;
   * for has_many, that string singularized equals the candidate's name (comments against
   * belongs_to :comment); or the second name string equals the candidate's classified name.
   */
  private static boolean isMatchingAssociation(Module module, RCall association, String throughName, String associationName, RCall throughAssociation) {
    final RubyCallType associationType = association.getCallType();
    final RubyCallType throughAssociationType = throughAssociation.getCallType();

    if (throughAssociationType != associationType && throughAssociationType != RailsCallTypeProvider.BELONGS_TO_CALL) return false;

    boolean matchingTypes = Comparing.strEqual(associationName, getAssociationName(throughAssociation));

    boolean hasMany2belongsTo = false;
    if (associationType == RailsCallTypeProvider.HAS_MANY_CALL) {
      String singularName = singularize(module, associationName);
      hasMany2belongsTo = Comparing.strEqual(singularName, getAssociationName(throughAssociation));
    }

    boolean classifiedMatch = Comparing.strEqual(throughName, classifyName(module, getAssociationName(throughAssociation)));

    // Non-short-circuit ors, so the inflector is called for every candidate even when an earlier
    // test already matched.
    return matchingTypes | hasMany2belongsTo | classifiedMatch;
  }

  @Nullable
  private static String getHashArgumentValue(@NonNls String argumentName, RPsiElement element) {
    if (element instanceof RAssoc) {
      RAssoc assoc = (RAssoc)element;
      RPsiElement key = assoc.getKey();
      RPsiElement value = assoc.getValue();
      if (key == null || value == null) return null;
      final String name = RubyPsiUtil.getInstance().getElementText(key);
      return Comparing.strEqual(argumentName, name) ? RubyPsiUtil.getInstance().getElementText(value) : null;
    }
    return null;
  }

  /**
   * Returns null when the identifier or symbol is missing, the class is not an ActiveRecord class,
   * or no association's first argument matches the identifier's name. It returns the empty type
   * when the call type has no ActiveRecord association class here (Mongoid types, for example) or
   * that class symbol cannot be found.
   */
  @Nullable
  public static RType createAssociationTypeFromIdentifier(@NotNull RIdentifier id, Symbol classSymbol) {
    String idName = id.getName();

    if (idName == null || classSymbol == null || !ActiveRecordModel.isActiveRecordClass(classSymbol)) {
      return null;
    }
    RCall matchingAssociationCall = null;
    List<RCall> associations = AssociationsUtil.getAssociations(classSymbol.getPsiElement());
    for (RCall association : associations) {
      //noinspection AssignmentToNull
      matchingAssociationCall = isFirstArgumentEqual(idName, association) ? association : null;

      if (matchingAssociationCall != null) {
        break;
      }
    }
    if (matchingAssociationCall == null) return null;

    RClass resolvedModelClass = AssociationsUtil.resolveToModel(matchingAssociationCall);
    // The path of the ActiveRecord::Associations class that stands for this kind of association,
    // looked up as a class symbol in the project.
    @NonNls List<String> symbolQName = null;
    if (matchingAssociationCall.getCallType() == RailsCallTypeProvider.HAS_MANY_CALL) {
      symbolQName = new ArrayList<String>(Arrays.asList("ActiveRecord", "Associations", "HasManyAssociation"));
    }
    else if (matchingAssociationCall.getCallType() == RailsCallTypeProvider.HAS_AND_BELONGS_TO_MANY_CALL) {
      symbolQName = new ArrayList<String>(Arrays.asList("ActiveRecord", "Associations", "HasAndBelongsToManyAssociation"));
    }
    else if (matchingAssociationCall.getCallType() == RailsCallTypeProvider.HAS_ONE_CALL) {
      symbolQName = new ArrayList<String>(Arrays.asList("ActiveRecord", "Associations", "HasOneAssociation"));
    }
    else if (matchingAssociationCall.getCallType() == RailsCallTypeProvider.BELONGS_TO_CALL) {
      symbolQName = new ArrayList<String>(Arrays.asList("ActiveRecord", "Associations", "BelongsToAssociation"));
    }

    if (symbolQName != null) {
      final Symbol associationTypeSymbol =
        SymbolUtil.findSymbol(classSymbol.getProject(), Type.CLASS.asSet(), symbolQName, null);

      if (associationTypeSymbol != null) {
        final RType result = new RSymbolTypeImpl(associationTypeSymbol, Context.INSTANCE);
        // The record type of the resolved model; when it cannot be built, the plain association
        // class type is returned instead.
        final ActiveRecordType resolvedType = ActiveRecordType.createActiveRecordType(SymbolUtil.getSymbolByContainer(resolvedModelClass),
                                                                                      Context.MIXED);

        if (resolvedType != null) {
            // A singular association gives the union of the model type and the association class;
            // a plural one gives the union of the model type and a collection of association
            // objects holding model elements, shown under the association class's name.
            return isSingularAssociation(matchingAssociationCall)
                   ? RTypeUtil.union(resolvedType, result)
                   : RTypeUtil.union(resolvedType, new RAbstractCollectionType(result, resolvedType) {
                       @Override
                       public String getPresentableName() {
                         return associationTypeSymbol.getName();
                       }
            });
        }      return result;
      }
    }

    return REmptyType.INSTANCE;
  }

  /**
   * Goes through getAssociationType, so a call type not mapped there is UNDEFINED and only counts
   * as singular if that set holds UNDEFINED.
   */
  public static boolean isSingularAssociation(RCall call) {
    return AssociationsCallTypes.SINGULAR_ASSOCIATIONS.contains(getAssociationType(call));
  }

  /**
   * Maps the Rails and Mongoid call types to the enum; any other call type, including a
   * non-association call, gives UNDEFINED.
   */
  public static AssociationType getAssociationType(RCall call) {
    final RubyCallType type = call.getCallType();
    if (type == RailsCallTypeProvider.HAS_ONE_CALL) return AssociationType.HAS_ONE;
    if (type == RailsCallTypeProvider.BELONGS_TO_CALL) return AssociationType.BELONGS_TO;
    if (type == RailsCallTypeProvider.HAS_AND_BELONGS_TO_MANY_CALL) return AssociationType.HAS_AND_BELONGS_TO_MANY;
    if (type == RailsCallTypeProvider.HAS_MANY_CALL) return AssociationType.HAS_MANY;
    if (type == MongoidCallTypeProvider.EMBEDS_MANY) return AssociationType.EMBEDS_MANY;
    if (type == MongoidCallTypeProvider.EMBEDS_ONE) return AssociationType.EMBEDS_ONE;
    if (type == MongoidCallTypeProvider.EMBEDDED_IN) return AssociationType.EMBEDDED_IN;
    return AssociationType.UNDEFINED;
  }

  @Nullable
  public static String getAssociationName(RCall call) {
        final RPsiElement nameElement = getAssociationNameElement(call);
    return nameElement != null ? RubyPsiUtil.getInstance().getElementText(nameElement) : null;
  }

  /**
   * The name element is the first call argument; a non-association call or a call with no
   * arguments gives null.
   */
  @Nullable
  public static RPsiElement getAssociationNameElement(RCall call) {
    if (!isAssociationCall(call)) {
      return null;
    }
    List<RPsiElement> elements = call.getCallArguments().getElements();
    return elements.size() > 0 ? elements.get(0) : null;
  }

  /**
   * Unlike getAssociationNameElement this does not check that the call is an association; callers
   * pass only calls already taken from getAssociations.
   */
  private static boolean isFirstArgumentEqual(String idName, RCall association) {
    List<RPsiElement> elements = association.getCallArguments().getElements();
    return elements.size() > 0 && Comparing.strEqual(
      idName,
      RubyPsiUtil.getInstance().getElementText(elements.get(0))
    );
  }

  public static boolean isAssociationCall(PsiElement element) {
    return element instanceof RCall && TYPES.contains(((RCall)element).getCallType());
  }

  /**
   * The generated text must parse to exactly one top-level call, which the assertions check before
   * the call is marked as generated.
   */
  public static RCall createAssociation(@NotNull Project project, @NotNull Map<String, String> params) {
    String text = createAssociationText(params);
    List<RPsiElement> elements = RubyElementFactory.getNotEmptyTopLevelElements(project, text, LanguageLevel.DEFAULT);
    assert elements.size() == 1;
    assert elements.get(0) instanceof RCall;
    RCall call = (RCall)elements.get(0);
    RubyPsiUtil.getInstance().markGenerated(call);
    return call;
  }

  /**
   * Writes the type's string form, a space, a colon and the name, then either one class_name
   * option in single quotes or a through option with an optional source. The assertions require a
   * name and a defined type, forbid class_name together with through and through on a type that
   * does not allow it, and allow source only with through.
   */
  static String createAssociationText(Map<String, String> params) {
    String name = params.get(ASSOCIATION_NAME);
    String classNameParam = params.get(ASSOCIATION_CLASS_NAME);
    String through = params.get(ASSOCIATION_THROUGH);
    String throughSource = params.get(ASSOCIATION_SOURCE);
    AssociationType type = AssociationType.get(params.get(ASSOCIATION_TYPE));

    assert name != null && type != AssociationType.UNDEFINED;
    assert classNameParam == null || (classNameParam != null && through == null);
    assert type.allowsThrough() || through == null;
    assert through != null || throughSource == null;

    StringBuilder result = new StringBuilder();
    result.append(type).append(" :").append(name);

    // class_name is checked first; the assertions make the two branches exclusive, so at most one
    // of them runs.
    if (classNameParam != null) {
      result.append(", :class_name => '").append(classNameParam).append("'");
    }
    else if (through != null) {
      result.append(", :through => :").append(through);
      if (throughSource != null) {
        result.append(", :source => :").append(throughSource);
      }
    }

    return result.toString();
  }
}
