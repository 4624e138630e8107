/*
 * Reports deprecated ActiveRecord usage to a Rails3DeprecatedVisitor through two entry points. The
 * call check first looks the method name up in CALLS and reports its removal version. Only when
 * the name is not in CALLS does it check a finder call's arguments for a finder option, reporting
 * at most one problem per call. The dot-reference check matches the referenced name against
 * DYNAMIC_FINDER.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3.deprecations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.Rails3DeprecatedVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

/**
 * The ActiveRecord API that Rails 3 deprecates: named_scope and validate_on_create/update (gone in
 * 3.1), the finder options hash of find, all, first, last and count (:conditions, :order... gone in
 * 4.0 for the query methods) and the dynamic finders find_all_by_*, find_last_by_* and scoped_by_*
 * (gone in 4.1).
 */
public class ActiveRecordDeprecations {
  /**
   * Maps a method name to the version that removes it; the static block fills it and it is only
   * read after that.
   */
  @NonNls private static final Map<String, String> CALLS = new HashMap<String, String>();
  @NonNls private static final String[] FINDERS = {"find", "all", "first", "last", "count"};
  /**
   * find() on the trimmed argument with ^ matches text that starts with an option key:
   * ":conditions => ...", "order: ..." and "limit =>" all match.
   */
  @NonNls private static final Pattern FINDER_OPTION =
    Pattern.compile("^:?(conditions|include|joins|order|group|having|limit|offset|select|from|readonly|lock)(\\s*=>|:)");
  /**
   * matches() needs the whole name: "find_all_by_name" and "scoped_by_user_id" match,
   * "find_by_name" does not.
   */
  @NonNls private static final Pattern DYNAMIC_FINDER = Pattern.compile("^(find_all_by|find_last_by|scoped_by)_\\w+$");
  @NonNls private static final String FINDER_OPTIONS_REMOVED = "4.0";
  @NonNls private static final String DYNAMIC_FINDERS_REMOVED = "4.1";

  static {
    CALLS.put("named_scope", "3.1");
    CALLS.put("validate_on_create", "3.1");
    CALLS.put("validate_on_update", "3.1");
  }

  private ActiveRecordDeprecations() {
  }

  public static void checkActiveRecord(final Rails3DeprecatedVisitor visitor, final RCall call) {
    final RPsiElement command = call.getPsiCommand();
    // A call without a command element has nothing to report on, so it is skipped.
    if (command == null) return;
    final String name = getMethodName(call.getCommand());
    final String version = CALLS.get(name);
    if (version != null) {
      visitor.registerProblem(command, Rails3DeprecatedVisitor.buildDeprecationMessage(name, version));
      // A name found in CALLS gets a single report, and the finder checks are skipped.
      return;
    }
    if (!isFinder(name)) return;
    final List<RPsiElement> arguments = call.getArguments();
    for (RPsiElement argument : arguments) {
      if (FINDER_OPTION.matcher(argument.getText().trim()).find()) {
        visitor.registerProblem(argument, Rails3DeprecatedVisitor.buildDeprecationMessage(name + " with finder options", FINDER_OPTIONS_REMOVED));
        // Stops at the first argument that matches, so a call with both :conditions and :order is
        // reported once, on the first of the two.
        return;
      }
    }
  }

  /**
   * Model.find_all_by_name...: the dynamic finders of Rails 2 and 3.
   */
  public static void checkActiveRecord(final Rails3DeprecatedVisitor visitor, final RDotReference reference) {
    final RPsiElement value = reference.getValue();
    final String name = value != null ? value.getText() : null;
    if (name != null && DYNAMIC_FINDER.matcher(name).matches()) {
      visitor.registerProblem(value, Rails3DeprecatedVisitor.buildDeprecationMessage(name, DYNAMIC_FINDERS_REMOVED));
    }
  }

  /**
   * "find" for "User.find" and for "find".
   */
  private static String getMethodName(final String command) {
    // With no dot, lastIndexOf gives -1 and substring(0) returns the whole command.
    return command.substring(command.lastIndexOf('.') + 1);
  }

  private static boolean isFinder(final String name) {
    for (String finder : FINDERS) {
      if (finder.equals(name)) return true;
    }
    return false;
  }
}
