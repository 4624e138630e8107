/*
 * Builds, on each call of getTable2FieldsMap, a fresh map from table names to their columns;
 * nothing is cached between calls. The schema file of the db folder is read first, then every
 * migration file in numeric version order, so later files override earlier ones. Each file's PSI
 * tree is walked for call nodes, and processCall picks a branch by the command and takes the first
 * argument as the table. The create_table and change_table calls pass their block through
 * processBlock to processColumnCall. All changes go through TableDefinitionAndFields, which
 * updates its MigrationField entries.
 */
package org.jetbrains.plugins.ruby.rails.migrations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Reads the tables and columns of a Rails application's database from db/schema.rb and then from
 * the migrations of db/migrate in the order of their versions: create_table and change_table
 * blocks (t.string :name, t.column :name, :type, t.references, t.timestamps, t.remove, t.rename),
 * add_column, change_column, rename_column, remove_column, rename_table and drop_table.
 */
public class MigrationParser {
  /**
   * "20120101123456_create_users.rb", "001_create_users.rb".
   */
  private static final Pattern MIGRATION_FILE_NAME = Pattern.compile("^(\\d+)_\\w+\\.rb$");
  /**
   * Group 1 is the identifier. It matches :users, "users", 'users', :"users" and also a bare
   * identifier such as users.
   */
  private static final Pattern NAME = Pattern.compile("^(?::|:?\"|:?')?([A-Za-z_]\\w*)[\"']?$");
  @NonNls private static final String SCHEMA_FILE = "schema.rb";
  @NonNls private static final String INTEGER = "integer";
  @NonNls private static final String DATETIME = "datetime";
  /**
   * A method name in this set used on the block variable (t.string) is taken as the type of the
   * columns it names.
   */
  @NonNls private static final Set<String> COLUMN_TYPES = new HashSet<String>(Arrays.asList(
    "string", "text", INTEGER, "bigint", "float", "decimal", DATETIME, "timestamp", "time", "date", "binary", "boolean",
    "json", "jsonb", "uuid", "primary_key"));

  @NotNull private final Module myModule;

  private MigrationParser(@NotNull final Module module) {
    myModule = module;
  }

  @NotNull
  public static MigrationParser getInstance(@NotNull final Module module) {
    // Holds no state beyond the module, so a new instance per call costs nothing.
    return new MigrationParser(module);
  }

  public static boolean matchesToMigrationFileNameTemplate(@NotNull final VirtualFile file) {
    return !file.isDirectory() && MIGRATION_FILE_NAME.matcher(file.getName()).matches();
  }

  /**
   * The leading number of a migration file's name: "20120101123456"; null for any other file.
   */
  @Nullable
  public static String getMigrationVersion(@NotNull final VirtualFile file) {
    final Matcher matcher = MIGRATION_FILE_NAME.matcher(file.getName());
    // Example: "001_create_users.rb" gives "001". A directory gives null even if its name matches.
    return !file.isDirectory() && matcher.matches() ? matcher.group(1) : null;
  }

  /**
   * The tables by name, in the order they were first created.
   */
  @NotNull
  public Map<String, TableDefinitionAndFields> getTable2FieldsMap() {
    // LinkedHashMap keeps the order of first insertion. Re-creating a table keeps its old
    // position, while a renamed or dropped and re-created table moves to the end.
    final Map<String, TableDefinitionAndFields> tables = new LinkedHashMap<String, TableDefinitionAndFields>();
    final VirtualFile dbRoot = RailsUtil.getDBFolderRoot(myModule);
    final VirtualFile schema = dbRoot != null ? dbRoot.findChild(SCHEMA_FILE) : null;
    // The schema is applied first, so a migration's create_table of the same table replaces the
    // schema's columns.
    if (schema != null) {
      parse(schema, tables);
    }
    for (VirtualFile migration : getMigrations()) {
      parse(migration, tables);
    }
    return tables;
  }

  @NotNull
  private List<VirtualFile> getMigrations() {
    final VirtualFile migrationsRoot = RailsUtil.getMigrationsRoot(myModule);
    if (migrationsRoot == null) return Collections.emptyList();
    final List<VirtualFile> migrations = new ArrayList<VirtualFile>();
    for (VirtualFile file : migrationsRoot.getChildren()) {
      if (matchesToMigrationFileNameTemplate(file)) migrations.add(file);
    }
    Collections.sort(migrations, new Comparator<VirtualFile>() {
      public int compare(final VirtualFile file1, final VirtualFile file2) {
        // Versions compare as numbers: "9" comes before "10", whereas string order would put "10"
        // first. BigInteger accepts any length and leading zeros. The version is never null here,
        // since only matching files were added. Equal versions keep their getChildren order
        // because the sort is stable.
        return new BigInteger(getMigrationVersion(file1)).compareTo(new BigInteger(getMigrationVersion(file2)));
      }
    });
    return migrations;
  }

  private void parse(@NotNull final VirtualFile file, @NotNull final Map<String, TableDefinitionAndFields> tables) {
    // A file with no PSI is skipped.
    final PsiFile psiFile = PsiManager.getInstance(myModule.getProject()).findFile(file);
    if (psiFile != null) {
      processCalls(psiFile, tables);
    }
  }

  private static void processCalls(@NotNull final PsiElement element, @NotNull final Map<String, TableDefinitionAndFields> tables) {
    // A call is handled where it is found and not searched further. Any other element is descended
    // into, so calls at any depth under non-call elements are reached.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof RCall) {
        processCall((RCall) child, tables);
      }
      else {
        processCalls(child, tables);
      }
    }
  }

  private static void processCall(@NotNull final RCall call, @NotNull final Map<String, TableDefinitionAndFields> tables) {
    final String command = call.getCommand();
    final List<RPsiElement> arguments = call.getArguments();
    final String table = nameOf(arguments, 0);
    // A call whose first argument is not a plain name is ignored, so every branch below can rely
    // on a table name. Commands that match no branch are ignored too.
    if (table == null) return;
    if ("create_table".equals(command)) {
      final TableDefinitionAndFields definition = new TableDefinitionAndFields(call);
      // put replaces an earlier definition, so a re-created table starts with no columns.
      tables.put(table, definition);
      processBlock(call, definition);
    }
    else if ("change_table".equals(command)) {
      // A change_table of an unknown table creates its entry through getTable.
      processBlock(call, getTable(tables, table, call));
    }
    else if ("drop_table".equals(command)) {
      // Dropping removes the table with its columns; a later create_table starts it afresh.
      tables.remove(table);
    }
    else if ("rename_table".equals(command)) {
      final String newName = nameOf(arguments, 1);
      final TableDefinitionAndFields definition = tables.remove(table);
      // If the new name is not a plain name, or the table is unknown, nothing is put back, and the
      // old name is no longer in the map.
      if (newName != null && definition != null) tables.put(newName, definition);
    }
    else if ("add_column".equals(command) || "change_column".equals(command)) {
      // Example: add_column :users, :age, :integer declares "age" of type integer on users. When
      // the type argument is missing, an existing column keeps its type.
      getTable(tables, table, call).declare(arguments.size() > 1 ? arguments.get(1) : null, nameOf(arguments, 1), nameOf(arguments, 2));
    }
    else if ("add_reference".equals(command) || "add_belongs_to".equals(command)) {
      final String name = nameOf(arguments, 1);
      // Example: add_reference :posts, :user declares "user_id" of type integer. A non-null name
      // means a second argument exists, so get(1) is in range.
      if (name != null) getTable(tables, table, call).declare(arguments.get(1), name + "_id", INTEGER);
    }
    else if ("add_timestamps".equals(command)) {
      getTable(tables, table, call).declareTimestamps(call);
    }
    else if ("rename_column".equals(command)) {
      // Example: rename_column :users, :name, :full_name. The new-name argument is recorded as the
      // column's latest declaration.
      getTable(tables, table, call).rename(nameOf(arguments, 1), arguments.size() > 2 ? arguments.get(2) : null, nameOf(arguments, 2));
    }
    else if ("remove_column".equals(command) || "remove_columns".equals(command)) {
      final TableDefinitionAndFields definition = tables.get(table);
      // Every argument after the table is tried as a column name. Unlike other commands, an
      // unknown table is not created here.
      for (int i = 1; definition != null && i < arguments.size(); i++) {
        definition.remove(nameOf(arguments, i));
      }
    }
  }

  @NotNull
  private static TableDefinitionAndFields getTable(@NotNull final Map<String, TableDefinitionAndFields> tables, @NotNull final String table,
                                                   @NotNull final RCall call) {
    TableDefinitionAndFields definition = tables.get(table);
    if (definition == null) {
      // The triggering call becomes the table's definition element when no create_table came
      // first.
      definition = new TableDefinitionAndFields(call);
      tables.put(table, definition);
    }
    return definition;
  }

  /**
   * The calls on the block's variable in a create_table or change_table block: t.string :name.
   */
  private static void processBlock(@NotNull final RCall call, @NotNull final TableDefinitionAndFields definition) {
    final PsiElement parent = call.getParent();
    final RCodeBlock block = parent instanceof RBlockCall ? ((RBlockCall) parent).getBlock() : null;
    if (block == null || block.getCompoundStatement() == null) return;
    // Only the text before the first comma of the block variables is used, which is the first
    // variable's name.
    final String variable = block.getBlockVariables() != null ? block.getBlockVariables().getText().split(",")[0].trim() : null;
    for (RPsiElement statement : block.getCompoundStatement().getStatements()) {
      if (!(statement instanceof RCall)) continue;
      final RCall columnCall = (RCall) statement;
      final String command = columnCall.getCommand();
      final int dot = command.indexOf('.');
      // Calls without a dot are skipped. When the block has variables, calls on any other receiver
      // are skipped; without variables, any "x.y" call counts. Example: "t.string" gives the
      // method "string".
      if (dot < 0 || (variable != null && !variable.equals(command.substring(0, dot)))) continue;
      processColumnCall(columnCall, command.substring(dot + 1), definition);
    }
  }

  private static void processColumnCall(@NotNull final RCall call, @NotNull final String method,
                                        @NotNull final TableDefinitionAndFields definition) {
    final List<RPsiElement> arguments = call.getArguments();
    if ("column".equals(method) || "change".equals(method)) {
      // Example: t.column :title, :string declares "title" as string. An empty argument list
      // declares nothing.
      definition.declare(arguments.isEmpty() ? null : arguments.get(0), nameOf(arguments, 0), nameOf(arguments, 1));
    }
    else if (COLUMN_TYPES.contains(method)) {
      for (int i = 0; i < arguments.size(); i++) {
        // Example: t.string :first, :last declares two string columns. Option hashes yield no name
        // and are skipped by declare.
        definition.declare(arguments.get(i), nameOf(arguments, i), method);
      }
    }
    else if ("references".equals(method) || "belongs_to".equals(method)) {
      for (int i = 0; i < arguments.size(); i++) {
        final String name = nameOf(arguments, i);
        // Example: t.references :user, :post declares "user_id" and "post_id" as integers.
        if (name != null) definition.declare(arguments.get(i), name + "_id", INTEGER);
      }
    }
    else if ("timestamps".equals(method)) {
      definition.declareTimestamps(call);
    }
    else if ("remove".equals(method)) {
      for (int i = 0; i < arguments.size(); i++) {
        definition.remove(nameOf(arguments, i));
      }
    }
    else if ("rename".equals(method)) {
      // Example: t.rename :name, :full_name.
      definition.rename(nameOf(arguments, 0), arguments.size() > 1 ? arguments.get(1) : null, nameOf(arguments, 1));
    }
  }

  /**
   * The name an argument gives: :name, "name" or 'name'; null for any other argument (an option
   * hash, an expression).
   */
  @Nullable
  private static String nameOf(@NotNull final List<RPsiElement> arguments, final int index) {
    // An index past the end gives null, so callers pass indices without size checks.
    if (index >= arguments.size()) return null;
    // The text is trimmed first, so " :email " gives "email".
    final Matcher matcher = NAME.matcher(arguments.get(index).getText().trim());
    return matcher.matches() ? matcher.group(1) : null;
  }

  /**
   * A table: the call that created it (or first changed it) and its columns by name.
   */
  public static class TableDefinitionAndFields {
    /**
     * Either the create_table call, or the first call that touched a table missing from the map;
     * it is fixed for the entry's lifetime.
     */
    @NotNull private final PsiElement myDefinition;
    /**
     * Columns keep the order of their first declaration. A rename moves a column to the end.
     */
    private final Map<String, MigrationField> myFields = new LinkedHashMap<String, MigrationField>();

    TableDefinitionAndFields(@NotNull final PsiElement definition) {
      myDefinition = definition;
    }

    @NotNull
    public PsiElement getDefinition() {
      return myDefinition;
    }

    @NotNull
    public Collection<MigrationField> getFields() {
      // The returned collection is a live view of the map, not a copy.
      return myFields.values();
    }

    @Nullable
    public MigrationField getField(@NotNull final String name) {
      return myFields.get(name);
    }

    private void declare(@Nullable final PsiElement declaration, @Nullable final String name, @Nullable final String dataType) {
      // Nothing is recorded without a source element and a readable name.
      if (declaration == null || name == null) return;
      MigrationField field = myFields.get(name);
      if (field == null) {
        field = new MigrationField(name, dataType);
        myFields.put(name, field);
      }
      // A column declared again keeps its type unless a non-null type is given. Example:
      // add_column :age, :integer, then change_column :age, :bigint, leaves bigint with two
      // declarations.
      field.setDataType(dataType);
      field.addDeclaration(declaration);
    }

    private void declareTimestamps(@NotNull final PsiElement declaration) {
      // Both timestamp columns share the same call as their declaration.
      declare(declaration, "created_at", DATETIME);
      declare(declaration, "updated_at", DATETIME);
    }

    private void remove(@Nullable final String name) {
      if (name != null) myFields.remove(name);
    }

    private void rename(@Nullable final String oldName, @Nullable final PsiElement declaration, @Nullable final String newName) {
      final MigrationField field = oldName != null ? myFields.remove(oldName) : null;
      // An unknown old name changes nothing. When the element or new name is missing, the old
      // column is removed and not put back.
      if (field == null || declaration == null || newName == null) return;
      field.rename(newName);
      field.addDeclaration(declaration);
      // If a column already has the new name, it is replaced by the renamed one.
      myFields.put(newName, field);
    }
  }
}
