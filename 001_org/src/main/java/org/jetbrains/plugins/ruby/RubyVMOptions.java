package org.jetbrains.plugins.ruby;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Options of the Ruby support that are given as system properties of the IDE's VM (-Dname=value), for
 * cases the settings pages don't cover.
 */
public class RubyVMOptions {
  @NonNls private static final String SYNC_IO_ARGS = "ruby.sync.io.args";
  @NonNls private static final String IRB_WIN_SYNC_IO_ARGS = "ruby.irb.win.sync.io.args";
  @NonNls private static final String TEST_UNIT_CLASS_SYNC_IO_ARGS = "ruby.testunit.class.sync.io.args";
  @NonNls private static final String CONSOLE_CUSTOM_ENCODING = "ruby.console.encoding";
  @NonNls private static final String DISABLE_DEBUGGER_INT_HANDLER = "ruby.debugger.disable.int.handler";
  @NonNls private static final String FORCED_LANGUAGE_LEVEL = "ruby.language.level";

  private static final RubyVMOptions INSTANCE = new RubyVMOptions();

  private RubyVMOptions() {
  }

  /**
   * Ruby code that replaces the default "-e" script which syncs the output and loads the script to run.
   */
  @Nullable
  public static String getSyncIoArgsProperty() {
    return System.getProperty(SYNC_IO_ARGS);
  }

  /**
   * Ruby code that replaces the default "-e" script which syncs the output and execs IRB on Windows.
   */
  @Nullable
  public static String getIrbWinSyncIoArgsProperty() {
    return System.getProperty(IRB_WIN_SYNC_IO_ARGS);
  }

  /**
   * Ruby code that replaces the default "-e" script which syncs the output of a single test class run.
   */
  @Nullable
  public static String getTestUnitClassSyncIoArgsProperty() {
    return System.getProperty(TEST_UNIT_CLASS_SYNC_IO_ARGS);
  }

  /**
   * Name of the charset in which the output of Ruby processes is read, instead of the IDE's default one.
   */
  @Nullable
  public static String getConsoleCustomEncodingProperty() {
    return System.getProperty(CONSOLE_CUSTOM_ENCODING);
  }

  /**
   * When set, processes of the debugger are stopped softly as well, since no INT handler of the debugger
   * is in the way.
   */
  public static boolean isDisableDebuggerIntHandler() {
    return Boolean.getBoolean(DISABLE_DEBUGGER_INT_HANDLER);
  }

  public static RubyVMOptions getInstance() {
    return INSTANCE;
  }

  /**
   * Language level (its short name, e.g. "1.9") that every file gets instead of its own one.
   */
  @Nullable
  public LanguageLevel getForcedLanguageLevel() {
    String version = System.getProperty(FORCED_LANGUAGE_LEVEL);
    for (LanguageLevel level : LanguageLevel.values()) {
      if (level.getShortName().equals(version)) {
        return level;
      }
    }
    return null;
  }

  /**
   * Whether code of the given level is read with Ruby 1.8 rules (e.g. the plain regexp language).
   */
  public boolean isRuby18Enabled(@Nullable LanguageLevel languageLevel) {
    return languageLevel == LanguageLevel.RUBY18;
  }
}
