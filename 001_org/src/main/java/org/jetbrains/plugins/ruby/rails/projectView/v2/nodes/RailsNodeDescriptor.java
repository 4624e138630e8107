/*
 * Declares what Rails project-view nodes expose, namely the preselection condition for new
 * actions, the sort information and deletability, along with the SortInfo table of sort keys. Each
 * SortInfo pairs a weight with a type sort weight and an alternate type sort weight, and
 * getTypeSortWeight picks between the two by its flag. Many weights are computed from constants
 * declared earlier, so reordering or editing one entry shifts the numbers of the entries built on
 * it.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Condition;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RailsNodeDescriptor {
  /**
   * Base type weights. Some entries use offsets from them: MIGRATIONS_FOLDER uses 2 - 1 = 1 and
   * PARTIALS_FOLDER uses 5 + 2 = 7.
   */
  static final int FOLDER_SORT_TYPE_ID = 2;
  static final int CLASS_SORT_TYPE_ID = 5;
  static final int METHOD_SORT_TYPE_ID = 10;
  static final int FILE_SORT_TYPE_ID = 15;

  @Nullable
  @NonNls
  Condition<AnAction> getPreselectNewActionCondition();

  @NotNull
  SortInfo getSortInformation();

  boolean canDelete();

  static enum SortInfo {
    /**
     * Module nodes use Integer.MAX_VALUE as both type weights.
     */
    PRIMARY_NODE_NODE(-1, Integer.MAX_VALUE),
    DEFAULT_NODE(0, Integer.MAX_VALUE),
    FOLDER(200, FOLDER_SORT_TYPE_ID),
    /**
     * Files weigh 500 and migration files 480, above every folder weight in this table, which
     * reaches at most 200.
     */
    MIGRATION_FILE(200 + 280, FILE_SORT_TYPE_ID),
    FILE(200 + 300, FILE_SORT_TYPE_ID),
    CLASS(0, CLASS_SORT_TYPE_ID),
    METHOD(0, METHOD_SORT_TYPE_ID),

    /**
     * Weights chain from earlier entries: CONTROLLERS_FOLDER = 10 + 10 = 20, ASSETS_FOLDER 25,
     * MODELS_FOLDER 30, CONFIG_FOLDER 40. An entry can only read one declared above it, because
     * later ones are not yet constructed.
     */
    APPLICATION_FOLDER(10, FOLDER_SORT_TYPE_ID),
    CONTROLLERS_FOLDER(APPLICATION_FOLDER.getWeight() + 10, FOLDER_SORT_TYPE_ID),
    ASSETS_FOLDER(CONTROLLERS_FOLDER.getWeight() + 5, FOLDER_SORT_TYPE_ID),
    MODELS_FOLDER(ASSETS_FOLDER.getWeight() + 5, FOLDER_SORT_TYPE_ID),
    CONFIG_FOLDER(MODELS_FOLDER.getWeight() + 10, FOLDER_SORT_TYPE_ID),
    HELPERS_PARTIAL_FOLDER(CONFIG_FOLDER.getWeight() + 10, FOLDER_SORT_TYPE_ID),
    LAYOUTS_FOLDER(HELPERS_PARTIAL_FOLDER.getWeight() + 10, FOLDER_SORT_TYPE_ID),
    /**
     * SHARED_PARTIALS_FOLDER (61) and VIEWS_PARTIAL_FOLDER (70) both build on LAYOUTS_FOLDER (60).
     * In the same way, PUBLIC_FOLDER (81) and TEST_UNIT_TESTS_FOLDER (90) both build on LIB_FOLDER
     * (80).
     */
    SHARED_PARTIALS_FOLDER(LAYOUTS_FOLDER.getWeight() + 1, FOLDER_SORT_TYPE_ID),
    VIEWS_PARTIAL_FOLDER(LAYOUTS_FOLDER.getWeight() + 10, FOLDER_SORT_TYPE_ID),
    LIB_FOLDER(VIEWS_PARTIAL_FOLDER.getWeight() + 10, FOLDER_SORT_TYPE_ID),
    PUBLIC_FOLDER(LIB_FOLDER.getWeight() + 1, FOLDER_SORT_TYPE_ID),
    TEST_UNIT_TESTS_FOLDER(LIB_FOLDER.getWeight() + 10, FOLDER_SORT_TYPE_ID),
    RSPEC_TESTS_FOLDER(TEST_UNIT_TESTS_FOLDER.getWeight() + 10, FOLDER_SORT_TYPE_ID),
    VENDOR_FOLDER(RSPEC_TESTS_FOLDER.getWeight() + 50, FOLDER_SORT_TYPE_ID),
    /**
     * Assets subfolders start again at 60, giving stylesheets 80, scripts 100, custom 120 and
     * default 150.
     */
    ASSETS_IMAGES_FOLDER(60, FOLDER_SORT_TYPE_ID),
    ASSETS_STYLESHEETS_FOLDER(ASSETS_IMAGES_FOLDER.getWeight() + 20, FOLDER_SORT_TYPE_ID),
    ASSETS_JS_FOLDER(ASSETS_STYLESHEETS_FOLDER.getWeight() + 20, FOLDER_SORT_TYPE_ID),
    ASSETS_CUSTOM_FOLDER(ASSETS_JS_FOLDER.getWeight() + 20, FOLDER_SORT_TYPE_ID),
    ASSETS_DEFAULT_FOLDER(ASSETS_CUSTOM_FOLDER.getWeight() + 30, FOLDER_SORT_TYPE_ID),

    /**
     * These entries differ from their base only in the alternate weight: CONTROLLER has 5 against
     * 3, ACTION 10 against 8, VIEW 10 against 9.
     */
    CONTROLLER(CLASS.getWeight(), CLASS_SORT_TYPE_ID, 3),
    HELPER(0, CLASS_SORT_TYPE_ID + 1),
    PARTIALS_FOLDER(0, CLASS_SORT_TYPE_ID + 2),
    ACTION(METHOD.getWeight(), METHOD_SORT_TYPE_ID, METHOD_SORT_TYPE_ID - 2),
    VIEW(METHOD.getWeight(), METHOD_SORT_TYPE_ID, METHOD_SORT_TYPE_ID - 1),

    MIGRATIONS_FOLDER(0, FOLDER_SORT_TYPE_ID - 1),
    MODEL_CLASS(CLASS.getWeight(), CLASS_SORT_TYPE_ID, CLASS_SORT_TYPE_ID - 1),
    DB_SCHEMA(0, METHOD_SORT_TYPE_ID),
    DB_FIELD(0, 1),
    /**
     * DB_ASSOCIATION copies DB_FIELD's weight 0 and primary type weight 1, but uses 15 + 5 = 20 as
     * its alternate.
     */
    DB_ASSOCIATION(DB_FIELD.getWeight(), DB_FIELD.getTypeSortWeight(false), FILE_SORT_TYPE_ID + 5),
    ;
    private final int weight;
    private final int typeSortWeight;
    private final int alternateTypeSortWeight;

    SortInfo(final int weight, final int typeSortWeight, final int alternateTypeSortWeight) {
      this.weight = weight;
      this.typeSortWeight = typeSortWeight;
      this.alternateTypeSortWeight = alternateTypeSortWeight;
    }

    SortInfo(final int weight, final int typeSortWeight) {
      // Without an alternate, both type weights are equal, so the flag passed to getTypeSortWeight
      // makes no difference.
      this(weight, typeSortWeight, typeSortWeight);
    }

    SortInfo(final int weight) {
      // Sets both type weights to 0.
      this(weight, 0);
    }

    public int getWeight() {
      return weight;
    }

    /**
     * true returns the alternate weight, and false returns the primary one.
     */
    public int getTypeSortWeight(boolean secondary) {
      return secondary ? alternateTypeSortWeight : typeSortWeight;
    }
  }

}
