package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RAbstractCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RArrayType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Types Rails gives at run time that the code does not declare: Rails.env, the application
 * object, mailer deliveries, ActiveRecord finders, calculations and relations, ActiveResource
 * schema attributes.
 */
public class RailsTypeUtil {
  @NonNls private static final String RAILS_GEM = "rails";
  @NonNls private static final String RAILS_ENV = "Rails.env";
  @NonNls private static final String STRING_INQUIRER = "ActiveSupport::StringInquirer";
  @NonNls private static final String MAIL_MESSAGE = "Mail::Message";
  @NonNls private static final String APPLICATION = "Application";

  private RailsTypeUtil() {
  }

  /**
   * Rails.env is a string that answers development?, production?... : an
   * ActiveSupport::StringInquirer.
   */
  @Nullable
  public static RType createStringInquirerType(@NotNull final Symbol symbol, @Nullable final Context context) {
    if (!isMethod(symbol) || !RAILS_ENV.equals(SymbolUtil.getSymbolFullQualifiedName(symbol))) {
      return null;
    }
    return typeOrNull(RTypeFactory.createTypeByFQN(symbol.getProject(), STRING_INQUIRER));
  }

  /**
   * A mailer's instance method called on the mailer class (UserMailer.welcome) makes the mail:
   * a Mail::Message.
   */
  @Nullable
  public static RType createActionMailerType(@NotNull final Symbol symbol, @Nullable final Context context) {
    if (symbol.getType() != Type.INSTANCE_METHOD || context == null || context.getAccess().acceptInstance()) {
      return null;
    }
    final PsiElement owner = symbol.getParentSymbol() != null ? symbol.getParentSymbol().getPsiElement() : null;
    if (!(owner instanceof RClass) || !RailsMailer.isActionMailerClass((RClass) owner)) {
      return null;
    }
    return typeOrNull(RTypeFactory.createTypeByFQN(symbol.getProject(), MAIL_MESSAGE));
  }

  /**
   * The application object (Rails.application, Rails::Application.instance): an instance of the
   * application's class, ProjectName::Application; null for any other name.
   */
  @Nullable
  public static RType createApplicationType(@NotNull final Project project, @Nullable final String projectName, @Nullable final String name) {
    if (projectName == null || name == null) {
      return null;
    }
    if (!"Rails.application".equals(name) && !"Rails::Application.instance".equals(name)) {
      return null;
    }
    return typeOrNull(RTypeFactory.createTypeByFQN(project, projectName + "::" + APPLICATION));
  }

  /**
   * The values of an ActiveResource schema's string, integer and float attributes; an attribute
   * declared with attribute may be of any class.
   */
  @Nullable
  public static RType getActiveResourceSchemaType(@NotNull final Project project, @Nullable final RubyCallType callType) {
    if (callType == RailsCallTypeProvider.STRING_CALL) return typeByName(project, "String");
    if (callType == RailsCallTypeProvider.INTEGER_CALL) return typeByName(project, "Integer");
    if (callType == RailsCallTypeProvider.FLOAT_CALL) return typeByName(project, "Float");
    if (callType == RailsCallTypeProvider.ATTRIBUTE_CALL) return typeOrNull(RTypeFactory.createNotTypedObjectSymbolType(project));
    return null;
  }

  /**
   * A relation (where, order, scopes...) over the model: an ActiveRecord::Relation whose items are
   * the model's instances.
   */
  @Nullable
  public static RType getActiveRelationReturnType(@Nullable final Symbol modelSymbol) {
    if (modelSymbol == null) return null;
    return new ActiveRelationType(modelSymbol.getProject(), getModelInstanceType(modelSymbol));
  }

  /**
   * What a finder of the model returns: all, find(:all), find with a list or several ids and
   * first/last with a count give an array of the model's instances; find(id), find(:first),
   * first and last give one instance.
   */
  @Nullable
  public static RType getActiveRecordFindReturnType(@Nullable final Symbol modelSymbol, @Nullable final String command,
                                                    @Nullable final List<RPsiElement> params) {
    if (modelSymbol == null || command == null) return null;
    final RType instance = getModelInstanceType(modelSymbol);
    final String first = params != null && !params.isEmpty() ? params.get(0).getText() : null;
    final boolean many;
    if ("all".equals(command)) {
      many = true;
    } else if ("first".equals(command) || "last".equals(command)) {
      many = first != null && isNumber(first);
    } else if ("find".equals(command)) {
      if (first == null) return null;
      many = ":all".equals(first) || first.startsWith("[") ||
             (params.size() > 1 && !":first".equals(first) && !":last".equals(first) && isNumber(params.get(1).getText()));
    } else {
      return null;
    }
    return many ? new RArrayType(modelSymbol.getProject(), instance) : instance;
  }

  /**
   * count gives an integer, average a float; sum, minimum, maximum and calculate a number.
   */
  @Nullable
  public static RType getActiveRecordCalculationReturnType(@Nullable final Symbol modelSymbol, @Nullable final String command,
                                                           @Nullable final RIdentifier identifier) {
    if (modelSymbol == null || command == null) return null;
    final Project project = modelSymbol.getProject();
    if ("count".equals(command)) return typeByName(project, "Integer");
    if ("average".equals(command)) return typeByName(project, "Float");
    if ("sum".equals(command) || "minimum".equals(command) || "maximum".equals(command) || "calculate".equals(command)) {
      return typeByName(project, "Numeric");
    }
    return null;
  }

  @NotNull
  private static RType getModelInstanceType(@NotNull final Symbol modelSymbol) {
    return RTypeFactory.createTypeBySymbol(modelSymbol, Context.INSTANCE);
  }

  private static boolean isNumber(@NotNull final String text) {
    return text.matches("\\d[\\d_]*");
  }

  private static boolean isMethod(@NotNull final Symbol symbol) {
    return symbol.getType() == Type.CLASS_METHOD || symbol.getType() == Type.INSTANCE_METHOD;
  }

  /**
   * The instance type of a class by its name (primitive names like Integer and Numeric too).
   */
  @Nullable
  private static RType typeByName(@NotNull final Project project, @NotNull final String name) {
    final Symbol object = SymbolUtil.findSymbol(project, Type.CLASS, "Object", null);
    if (object == null) return null;
    return typeOrNull(RTypeUtil.createTypeByNameComputable(name).getType(object, Context.INSTANCE));
  }

  @Nullable
  private static RType typeOrNull(@Nullable final RType type) {
    return type == null || type == REmptyType.INSTANCE ? null : type;
  }

  /**
   * The version of the rails gem the module uses; null when none.
   */
  @Nullable
  public static String getRailsVersion(@Nullable final Module module) {
    final GemInfo rails = module != null ? GemManager.findGem(module, RAILS_GEM) : null;
    return rails != null ? rails.getVersion() : null;
  }

  /**
   * ActiveRecord::Relation over the model's instances.
   */
  private static class ActiveRelationType extends RAbstractCollectionType {
    ActiveRelationType(@NotNull final Project project, @NotNull final RType itemType) {
      super(project, RailsTypeProvider.ACTIVE_RECORD_RELATION, itemType);
    }
  }

  /**
   * A method's return type that changed between Rails versions: the type name given for the
   * version the symbol's module uses (2.2, 2.3, 3.0, 3.1 or 4.2 and later; the newest when the
   * version is unknown).
   */
  public static class RailsVersionDependentTypeComputable implements RSymbolBasedTypeComputable {
    private final String myRails22Type;
    private final String myRails23Type;
    private final String myRails30Type;
    private final String myRails31Type;
    private final String myRails42Type;

    public RailsVersionDependentTypeComputable(@Nullable final String rails22Type, @Nullable final String rails23Type,
                                               @Nullable final String rails30Type, @Nullable final String rails31Type,
                                               @Nullable final String rails42Type) {
      myRails22Type = rails22Type;
      myRails23Type = rails23Type;
      myRails30Type = rails30Type;
      myRails31Type = rails31Type;
      myRails42Type = rails42Type;
    }

    @Nullable
    public String getTypeName(@Nullable final String railsVersion) {
      if (railsVersion == null || VersionComparatorUtil.compare(railsVersion, "4.2") >= 0) return myRails42Type;
      if (VersionComparatorUtil.compare(railsVersion, "3.1") >= 0) return myRails31Type;
      if (VersionComparatorUtil.compare(railsVersion, "3.0") >= 0) return myRails30Type;
      if (VersionComparatorUtil.compare(railsVersion, "2.3") >= 0) return myRails23Type;
      return myRails22Type;
    }

    @Override
    public RType getType(@NotNull final Symbol symbol, @Nullable final Context context) {
      final String typeName = getTypeName(getRailsVersion(symbol.getModule()));
      return typeName != null ? RTypeUtil.createTypeByNameComputable(typeName).getType(symbol, context) : REmptyType.INSTANCE;
    }
  }
}
