package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.FunctionWithTimeout;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

public class OSUtil {
  @NonNls
  private static final String pathVariableName = detectPathVariableName();

  private static final Logger log = Logger.getInstance(OSUtil.class.getName());

  private static final Pattern pathLinePattern = Pattern.compile("^\\s*PATH\\s*=(.*)$", Pattern.MULTILINE);

  @NonNls
  private static final String unixPathVariableName = "PATH";
  @NonNls
  private static final String windowsPathVariableName = "Path";

  private OSUtil(){
  }

  public static Collection<? extends String> findExecutableOnWindowsRootAndProgramFiles(final String name) {
    // The root scan runs through FunctionWithTimeout with a 300 ms limit. Matches are added to the
    // list passed to calculate.
    return new FunctionWithTimeout<List<String>>() {
      @Override
      protected void updateValue(final List<String> result) {
        for (File root : File.listRoots()) {
          if (root.isDirectory()) {
            final File[] children = root.listFiles();
            if (children != null) {
              for (File child : children) {
                // Only top-level folders whose name starts with "ruby", in any case, are checked,
                // e.g. C:\Ruby\bin\<name>.
                if (child.isDirectory() && child.getName().toLowerCase().startsWith("ruby")) {
                  final File rubyExe = new File(child.getPath() + "\\bin\\" + name);
                  if (rubyExe.exists()) {
                    result.add(rubyExe.getPath());
                  }
                }
              }
            }
          }
        }
      }
    }.calculate(300L, new ArrayList<String>());
  }

  @NotNull
  private static String detectPathVariableName() {
    if (SystemInfo.isWindows) {
      // use the key exactly as it is spelled in the environment, whatever its case
      String name = windowsPathVariableName;

      final Set<String> keys = System.getenv().keySet();
      for (String key : keys) {
        // If no key matches in any case, the default "Path" stays.
        if (windowsPathVariableName.equalsIgnoreCase(key)) {
          name = key;
          break;
        }
      }

      return name;
    }
    return unixPathVariableName;
  }

  /**
   * Returns name of the variable that contains executable search paths in environment variables in given OS.
   * In Windows it's <b>"Path"</b>, in other OS - <b>"PATH"</b>.
   *
   * @param accessor OS info accessor
   * @return PATH environment variable name, e.g. "Path" or "PATH".
   */
  @NotNull 
  public static String getPathEnvVariableName(@NotNull RubySdkSystemAccessor accessor) {
    // Gives the fixed spelling for the accessor's OS, not the spelling found in the current
    // environment.
    return accessor.isWindows() ? windowsPathVariableName : unixPathVariableName;
  }

  /**
   * Returns name of the variable that contains executable search paths in environment variables in current OS.
   * In Windows usually it's <b>"Path"</b>, in other OS - <b>"PATH"</b>.
   *
   * @return PATH environment variable name, e.g. "Path" or "PATH".
   *         If current OS is not supported - returns <code>null</code> and logs message.
   *
   */
  @Nullable
  public static String getPathEnvVariableName() {
    // On an OS that is neither Windows nor Unix, log and return null instead of a name.
    if (!(SystemInfo.isWindows || SystemInfo.isUnix)) {
      log.error(RBundle.message("os.not.supported"));
      return null;
    }
    return pathVariableName;
  }

  public static String appendToPATHenvVariable(@Nullable final String pathEnvValue, @NotNull final String additionalPath) {
    // A null or empty value gives additionalPath alone, with no leading separator. On Unix,
    // "/usr/bin" plus "/opt/x/bin" gives "/usr/bin:/opt/x/bin". Slashes in the whole result are
    // converted, not only in the new part.
    return FileUtil.toSystemDependentName(StringUtil.isEmpty(pathEnvValue)
                       ? additionalPath
                       : pathEnvValue + File.pathSeparatorChar + additionalPath);
  }

  public static String prependToPathEnvVariable(@Nullable final String pathEnvValue, @NotNull final String additionalPath) {
    return FileUtil.toSystemDependentName(StringUtil.isEmpty(pathEnvValue)
                     ? additionalPath
                     : additionalPath + File.pathSeparatorChar + pathEnvValue);
   }

  /**
   * Uses the accessor's separator and converts no slashes, so the result suits the accessor's
   * system rather than the host.
   */
  public static String prependToPathEnvVariable(@Nullable final String pathEnvValue,
                                                @NotNull final String additionalPath,
                                                @NotNull RubySdkSystemAccessor accessor) {
    return StringUtil.isEmpty(pathEnvValue)
           ? additionalPath
           : additionalPath + accessor.getPathSeparator() + pathEnvValue;
  }

  /**
   * Returns current value of the PATH environment variable (see {@link #getPathEnvVariableName()} method)
   *
   * @return current value of the PATH environment variable
   */
  public static String getIdeaSystemPath() {
    return System.getenv().get(OSUtil.getPathEnvVariableName());
  }

  /**
   * Tries to find executable files in the directories of the PATH assignment in the user's ~/.profile
   * @param exeName name of the interpreter executable file(with or without extension, e.g "ruby" or "ruby.exe"
   * @return List of absolute path to the found executable files with exeName in these paths.
   *         If nothing found or the profile can't be read - returns empty list
   */
  @NotNull 
  public static List<String> findExecutableInMacOSProfile(@NotNull final String exeName) {
    final File file = getUserProfileFile();
    if (file != null) {
      final String text;
      try {
        text = FileUtil.loadFile(file);
      } catch (IOException e) {
        return Collections.emptyList();
      }
      // get value of PATH env variable
      final String pathDirs = extractAdditionalPathFromProfileText(text);
      // A profile with no PATH line yields null here, and that gives an empty list.
      return findExecutablesInPathValue(exeName, pathDirs);
    }
    return Collections.emptyList();
  }

  @Nullable
  protected static String extractAdditionalPathFromProfileText(final String text) {
    final Matcher m = pathLinePattern.matcher(text);
    // Only the first line that starts with optional whitespace and then PATH= counts, so "export
    // PATH=..." does not match. MULTILINE lets ^ and $ match at each line. Example: "
    // PATH=/opt/bin:$PATH " gives "/opt/bin:$PATH". Variables are not expanded, so "$PATH" is
    // later tried as a literal directory.
    if (m.find()) {
      return m.group(1).trim();
    }
    return null;
  }

  @Nullable private static File getUserProfileFile() {
    // getting user home dir
    String userHome = SystemProperties.getUserHome();
    try {
      if (StringUtil.isEmpty(userHome)) return null;
    } catch (SecurityException e) {
      throw e;
    }
    final String pathProfile = userHome + "/.profile";

    try {
      final File profile = new File(FileUtil.toSystemDependentName(pathProfile));

      // Null when ~/.profile is missing or is not a regular file.
      if (!profile.exists() || !profile.isFile()) return null;

      return profile;
    } catch (SecurityException e) {
      //ignore
    }
    return null;
  }


  /**
   * Tries to find executable files in system paths
   * @param exeName name of the executable file(with or without extension, e.g "ruby" or "ruby.exe"
   * @return List of absolute path to the found executable files with exeName in system paths.
   *         If nothing found - returns empty list
   */
  @NotNull public static List<String> findExecutablesByName(@NotNull final String exeName){
    return findExecutablesInPathValue(exeName, getIdeaSystemPath());
  }

  /**
   * Tries to find executable files with given name in PATH variable value
   *
   * @param exeName name of the interpreter file (with or without extension)
   * @param pathValue Current value of the PATH environment variable
   * @return List of absolute path to the found executable files with exeName in system paths.
   *         If nothing found - returns empty list
   */
  @NotNull private static List<String> findExecutablesInPathValue(@NotNull final String exeName, @Nullable final String pathValue) {
    final List<String> fullPathToExeList = new ArrayList<String>();

     if (pathValue != null) {
       // StringTokenizer drops empty entries, so "/a::/b" is searched as /a and /b only. Results
       // follow PATH order, and a repeated directory gives a repeated result.
       StringTokenizer st = new StringTokenizer( pathValue, File.pathSeparator );
       while( st.hasMoreTokens() ) {
         final String pathStr = VirtualFileUtil.convertToVFSPathAndNormalizeSlashes( st.nextToken() );
         // Returned paths keep forward slashes even on Windows, e.g. "C:/ruby/bin/ruby.exe". Only
         // the File check uses the native form.
         final String pathToExe = pathStr + '/' + exeName;
         final File exeFile = new File( FileUtil.toSystemDependentName( pathToExe ) );
         // A SecurityException skips only this entry, so the rest of PATH is still searched.
         try {
           if( exeFile.exists() ) {
             if( exeFile.isFile() ) {
               fullPathToExeList.add( pathToExe );
              }
           }
         } catch( SecurityException e ) {
           // ignore
         }
       }
     }
     return fullPathToExeList;
  }

  public static String prependToRUBYLIBEnvVariable(@NotNull final RubySdkSystemAccessor accessor,
                                                    @Nullable final String rubyLibEnvValue,
                                                    @NotNull final String additionalPath) {
    // Only additionalPath is turned to forward slashes; the existing value is kept as given.
    return StringUtil.isEmpty(rubyLibEnvValue)
           ? FileUtil.toSystemIndependentName(additionalPath)
           : FileUtil.toSystemIndependentName(additionalPath) + accessor.getPathSeparator() + rubyLibEnvValue;
  }

  /**
   * Appends value to some environment variable passed in <code>env</code> Map.
   *
   * @param envVariableName environment variable name
   * @param value value which should be appended
   * @param env Map env variable name-value map.
   * @param separator separator which will be used to separate old and new values of the environment variable
   */
  public static void appendToEnvVariable(@NotNull final String envVariableName,
                                          @NotNull String value,
                                          @NotNull Map<String, String> env,
                                          @NotNull String separator) {
    // Changes env in place. A missing or empty entry is replaced by value alone, so no leading
    // separator appears.
    final String oldValue = env.get(envVariableName);
    final String newValue = StringUtil.isEmpty(oldValue)
                       ? value
                       : oldValue + separator + value;
    env.put(envVariableName, newValue);
  }
}
