/*
 * Holds static lookup tables for Rails script options. These are the supported database names, a
 * map from server gem names to display titles, and a list of server names sorted with "default"
 * first. The class cannot be instantiated, and the constants name some of the server keys.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.HashMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ExternalRailsSettings {
  /**
   * getRailsScriptDataBaseTypes hands out this same array instead of a copy.
   */
  private static final String[] databaseTypes = new String[] {"mysql", "oracle", "postgresql", "sqlite3"};

  private static final Map<String, String> serverTitles;
  private static final String[] serverTypes;

  static {
    // Keys are the server gem names and values are their display titles, which are looked up by
    // getServerGemTitle and getRailsServersTitlesByType.
    HashMap<String, String> titles = new HashMap<String, String>();
    titles.put("default", "default");
    titles.put("glassfish", "GlassFish");
    titles.put("lighttpd", "Lighttpd");
    titles.put("mongrel", "Mongrel");
    titles.put("passenger", "Passenger");
    titles.put("thin", "Thin");
    titles.put("torquebox", "TorqueBox");
    titles.put("trinidad", "Trinidad");
    titles.put("unicorn", "Unicorn");
    titles.put("webrick", "WEBrick");
    titles.put("puma", "Puma");
    titles.put("zeus", "Zeus");
    serverTitles = Collections.unmodifiableMap(titles);
    // The keys are copied into an array that is then sorted in place, because the map's key order
    // is not defined.
    serverTypes = ArrayUtil.toStringArray(serverTitles.keySet());  // so keys aren't sorted, do it manually

    Arrays.sort(serverTypes,
                new Comparator<String>() {
                  // "default" ranks before every other name, and all remaining names compare
                  // case-insensitively. The current keys therefore come out as default, glassfish,
                  // lighttpd, mongrel, passenger, puma, thin, torquebox, trinidad, unicorn,
                  // webrick, zeus.
                  public int compare(String s1, String s2) {
                    // 'default' always goes first
                    if (s1.equals(DEFAULT_SERVER)) {
                      return s2.equals(DEFAULT_SERVER) ? 0 : -1;
                    }
                    else if (s2.equals(DEFAULT_SERVER)) {
                      return s1.equals(DEFAULT_SERVER) ? 0 : 1;
                    }
                    return s1.compareToIgnoreCase(s2);
                  }
                }
      );

  }

  public static String getServerGemTitle(@NotNull String serverGemName) {
    String serverName = serverTitles.get(serverGemName);
    // Falls back to the gem name itself, so "puma" gives "Puma" while an unknown "foo" gives
    // "foo".
    return serverName != null ? serverName : serverGemName;
  }

  /**
   * Private so that the class is used only through its static members.
   */
  private ExternalRailsSettings() {
  }

  @NotNull
  public static String[] getRailsScriptDataBaseTypes() {
    return databaseTypes;
  }

  @NotNull
  public static String[] getRailsServersTypes() {
    // Returns the shared sorted array itself, so its order is the order set by the comparator
    // above.
    return serverTypes;
  }

  @NotNull
  public static String getRailsServersTitlesByType(@NotNull String serverType) {
    // Unlike getServerGemTitle, this applies no fallback to the gem name.
    return serverTitles.get(serverType);
  }

  @NonNls
  public static final String SERVER_WEBRICK = "webrick";
  @NonNls
  public static final String SERVER_TRINIDAD = "trinidad";
  @NonNls
  public static final String TORQUEBOX_SERVER = "torquebox";
  @NonNls
  public static final String GLASSFISH_SERVER = "GlassFish";
  @NonNls
  public static final String UNICORN_SERVER = "unicorn";
  @NonNls
  public static final String PASSENGER_SERVER = "passenger";

  /**
   * The comparator in the static block compares against this value to put it first, and it is also
   * a key in the title map.
   */
  @NonNls
  public static final String DEFAULT_SERVER = "default";

  @NonNls
  public static final String ZEUS_SERVER = "zeus";
}
