package org.jetbrains.plugins.ruby.rails.migrations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Reads the tables and columns of a Rails application's database from its migrations (db/migrate,
 * run in version order) or, when there are none, from db/schema.rb: create_table with the columns
 * of its block (t.string :name, t.column :name, :type, t.references, t.timestamps), add_column,
 * remove_column, rename_column, rename_table and drop_table.
 */
public class MigrationParser {
  private static final Pattern MIGRATION_FILE_NAME = Pattern.compile("(\\d+)_\\w+\\.rb");
  private static final Pattern SYMBOL = Pattern.compile(":([A-Za-z_]\\w*)");
  private static final Pattern TIMESTAMPS = Pattern.compile("\\w+\\.timestamps");
  @NonNls private static final String CREATE_TABLE = "create_table";
  @NonNls private static final String CHANGE_TABLE = "change_table";

  private final Module myModule;

  private MigrationParser(@NotNull final Module module) {
    myModule = module;
  }

  @NotNull
  public static MigrationParser getInstance(@NotNull final Module module) {
    return new MigrationParser(module);
  }

  /**
   * The tables by name, each with its columns, as the migrations leave them.
   */
  @NotNull
  public Map<String, TableDefinitionAndFields> getTable2FieldsMap() {
    final Map<String, TableDefinitionAndFields> tables = new LinkedHashMap<String, TableDefinitionAndFields>();
    final List<VirtualFile> sources = new ArrayList<VirtualFile>();
    final VirtualFile migrationsRoot = RailsUtil.getMigrationsRoot(myModule);
    if (migrationsRoot != null) {
      for (VirtualFile file : migrationsRoot.getChildren()) {
        if (matchesToMigrationFileNameTemplate(file)) {
          sources.add(file);
        }
      }
    }
    if (sources.isEmpty()) {
      final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(myModule);
      final VirtualFile schema = paths != null
                                 ? VirtualFileManager.getInstance().findFileByUrl(StandardRailsPaths.buildDBSchemaUrl(paths.getRailsApplicationHomeURL()))
                                 : null;
      if (schema != null) {
        sources.add(schema);
      }
    }
    final VirtualFile[] ordered = sources.toArray(new VirtualFile[sources.size()]);
    Arrays.sort(ordered, new Comparator<VirtualFile>() {
      public int compare(final VirtualFile f1, final VirtualFile f2) {
        return compareVersions(getMigrationVersion(f1), getMigrationVersion(f2));
      }
    });
    for (VirtualFile source : ordered) {
      final PsiFile file = PsiManager.getInstance(myModule.getProject()).findFile(source);
      if (file instanceof RFile) {
        for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
          if (element instanceof RCall) {
            apply((RCall)element, tables);
          }
          else if (TIMESTAMPS.matcher(element.getText()).matches() && !(element.getParent() instanceof RCall)) {
            // t.timestamps without arguments stands as a reference, not a call
            final TableDefinitionAndFields table = tables.get(enclosingTableName(element));
            if (table != null) {
              table.declare("created_at", "datetime", element);
              table.declare("updated_at", "datetime", element);
            }
          }
        }
      }
    }
    return tables;
  }

  private static int compareVersions(@Nullable final String v1, @Nullable final String v2) {
    final long l1 = v1 != null ? Long.parseLong(v1) : -1;
    final long l2 = v2 != null ? Long.parseLong(v2) : -1;
    return l1 < l2 ? -1 : l1 == l2 ? 0 : 1;
  }

  private static void apply(@NotNull final RCall call, @NotNull final Map<String, TableDefinitionAndFields> tables) {
    final String command = methodName(call);
    final List<RPsiElement> arguments = call.getArguments();
    final String first = arguments.size() > 0 ? text(arguments.get(0)) : null;
    final String second = arguments.size() > 1 ? text(arguments.get(1)) : null;
    final String third = arguments.size() > 2 ? text(arguments.get(2)) : null;
    if (CREATE_TABLE.equals(command) && first != null) {
      final TableDefinitionAndFields table = new TableDefinitionAndFields(call);
      tables.put(first, table);
      final RPsiElement psiCommand = call.getPsiCommand();
      if (psiCommand != null && !call.getText().matches("(?s).*(:id\\s*=>|\\bid:)\\s*false.*")) {
        table.declare("id", "integer", psiCommand);
      }
      return;
    }
    if ("drop_table".equals(command) && first != null) {
      tables.remove(first);
      return;
    }
    if ("rename_table".equals(command) && first != null && second != null && tables.containsKey(first)) {
      tables.put(second, tables.remove(first));
      return;
    }
    if ("add_column".equals(command) && first != null && second != null && third != null && tables.containsKey(first)) {
      tables.get(first).declare(second, third, arguments.get(1));
      return;
    }
    if ("remove_column".equals(command) && first != null && second != null && tables.containsKey(first)) {
      tables.get(first).remove(second);
      return;
    }
    if ("rename_column".equals(command) && first != null && second != null && third != null && tables.containsKey(first)) {
      tables.get(first).rename(second, third, arguments.get(2));
      return;
    }
    // t.string :name ... in the block of create_table or change_table
    final String tableName = enclosingTableName(call);
    final TableDefinitionAndFields table = tableName != null ? tables.get(tableName) : null;
    if (table == null || command == null || !call.getCommand().contains(".")) {
      return;
    }
    if ("timestamps".equals(command)) {
      table.declare("created_at", "datetime", call);
      table.declare("updated_at", "datetime", call);
    }
    else if ("column".equals(command) && first != null && second != null) {
      table.declare(first, second, arguments.get(0));
    }
    else if (("references".equals(command) || "belongs_to".equals(command)) && first != null) {
      table.declare(first + "_id", "integer", arguments.get(0));
    }
    else if ("remove".equals(command)) {
      for (RPsiElement argument : arguments) {
        final String name = text(argument);
        if (name != null) table.remove(name);
      }
    }
    else if (!"index".equals(command)) {
      for (RPsiElement argument : arguments) {
        final String name = text(argument);
        if (name != null) {
          table.declare(name, command, argument);
        }
      }
    }
  }

  /**
   * The method name of the call: "string" for t.string.
   */
  @Nullable
  private static String methodName(@NotNull final RCall call) {
    final String command = call.getCommand();
    final int dot = command.lastIndexOf('.');
    return command.length() == 0 ? null : command.substring(dot + 1);
  }

  @Nullable
  private static String enclosingTableName(@NotNull final PsiElement element) {
    for (RBlockCall blockCall = PsiTreeUtil.getParentOfType(element, RBlockCall.class); blockCall != null;
         blockCall = PsiTreeUtil.getParentOfType(blockCall, RBlockCall.class)) {
      if (blockCall.getCall() instanceof RCall) {
        final RCall tableCall = (RCall)blockCall.getCall();
        final String command = methodName(tableCall);
        if ((CREATE_TABLE.equals(command) || CHANGE_TABLE.equals(command)) && !tableCall.getArguments().isEmpty()) {
          return text(tableCall.getArguments().get(0));
        }
      }
    }
    return null;
  }

  /**
   * The name a symbol (:users) or plain string argument gives (a column name, a table name, a type).
   */
  @Nullable
  private static String text(@NotNull final RPsiElement argument) {
    if (argument instanceof RStringLiteral) {
      final String text = RubyPsiUtil.getInstance().getElementText(argument);
      return text != null && text.length() > 0 ? text : null;
    }
    final Matcher symbol = SYMBOL.matcher(argument.getText());
    return symbol.matches() ? symbol.group(1) : null;
  }

  /**
   * The version of a migration file: the digits its name starts with ("20120101093000" for
   * 20120101093000_create_users.rb); null for any other file.
   */
  @Nullable
  public static String getMigrationVersion(@NotNull final VirtualFile file) {
    final Matcher matcher = MIGRATION_FILE_NAME.matcher(file.getName());
    return matcher.matches() ? matcher.group(1) : null;
  }

  public static boolean matchesToMigrationFileNameTemplate(@NotNull final VirtualFile file) {
    return !file.isDirectory() && MIGRATION_FILE_NAME.matcher(file.getName()).matches();
  }

  /**
   * A table: the create_table call that defines it and its columns, in declaration order.
   */
  public static class TableDefinitionAndFields {
    private final RCall myDefinition;
    private final Map<String, MigrationField> myFields = new LinkedHashMap<String, MigrationField>();

    TableDefinitionAndFields(@NotNull final RCall definition) {
      myDefinition = definition;
    }

    @NotNull
    public RCall getDefinition() {
      return myDefinition;
    }

    @NotNull
    public Collection<MigrationField> getFields() {
      return myFields.values();
    }

    void declare(@NotNull final String name, @NotNull final String dataType, @NotNull final PsiElement declaration) {
      MigrationField field = myFields.get(name);
      if (field == null) {
        field = new MigrationField(name, dataType);
        myFields.put(name, field);
      }
      field.addDeclaration(declaration, dataType);
    }

    void remove(@NotNull final String name) {
      myFields.remove(name);
    }

    void rename(@NotNull final String name, @NotNull final String newName, @NotNull final PsiElement declaration) {
      final MigrationField field = myFields.remove(name);
      if (field != null) {
        field.rename(newName, declaration);
        myFields.put(newName, field);
      }
    }
  }
}
