/*
 * Models one gem requirement: a name, a list of version bounds such as ">= 1.2" or "~> 2.3", and
 * source options (URL, lib script, git ref, local path, platforms, auto-require). Instances come
 * from factory methods, from operator strings parsed by regex, or from a JDOM element written by
 * getState. After construction the bounds are sorted and wrapped unmodifiable, so equality and
 * hashing are stable. The bounds are used in three ways: isSatisfied checks an installed gem,
 * canBeSatisfied intersects the bounds as intervals, and canEat compares two single-bound
 * dependencies by interval inclusion.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.gems.FrozenGemInfo;

public class GemDependency implements Comparable {
  /**
   * Decimal text of Integer.MAX_VALUE, used as the open upper end of every unbounded interval, so
   * versions compare against it through VersionComparatorUtil rather than as numbers.
   */
  private static final String maxVersion = Integer.valueOf(Integer.MAX_VALUE).toString();

  @NonNls public static final String DEPENDENCY = "dependency";
  @NonNls public static final String NAME = "name";
  @NonNls public static final String VERSION = "version";
  @NonNls public static final String URL = "url";
  @NonNls public static final String LIB = "lib";
  @NonNls public static final String PLATFORM = "platform";
  @NonNls public static final String GIT = "git";
  @NonNls public static final String FROM_PATH = "path";
  @NonNls public static final String REF = "ref";
  @NonNls public static final String BOUND = "bound";
  @NonNls public static final String DO_REQUIRE = "doRequire";

  public static final String VERSION_PATTERN = "([0-9]+(\\.[0-9A-z]+)*)";
  /**
   * Matches an optional non-digit operator followed by a version, for example ">= 1.2"; group 1 is
   * the operator (possibly empty) and group 2 the version.
   */
  @NonNls private static final Pattern boundPattern = Pattern.compile("^\\s*([^0-9\\s]*)\\s*" + VERSION_PATTERN + "\\s*$");
  @NonNls private static final Pattern versionPattern = Pattern.compile("^\\s*" + VERSION_PATTERN + "\\s*$");
  /**
   * Matches a bare operator with no version, for example ">="; it also matches blank text, whose
   * empty operator maps to no Bound.
   */
  @NonNls private static final Pattern operatorPattern = Pattern.compile("^\\s*([^0-9\\s]*)\\s*$");
  private final String name;
  private final List<Pair<Bound, String>> bounds;
  private final String url;
  @Nullable private final String lib;
  private final boolean git;
  private final boolean fromPath;
  @Nullable private final String[] platforms;
  private final boolean autoRequire;
  private final String ref;

  /**
   * Writes each bound as a child element carrying the enum constant name, which create(Element)
   * reads back with Bound.valueOf; platforms are joined with commas and null URL, lib, ref or
   * platforms are left out.
   */
  public Element getState() {
    Element e = new Element(DEPENDENCY);
    e.setAttribute(NAME, name);
    for (Pair<Bound, String> ver : bounds) {
      Element ele = new Element(BOUND);
      ele.setAttribute(VERSION, ver.second);
      ele.setAttribute(BOUND, ver.first.name());
      e.addContent(ele);
    }
    if (url != null) e.setAttribute(URL, url);
    if (lib != null) e.setAttribute(LIB, lib);
    e.setAttribute(GIT, Boolean.toString(git));
    e.setAttribute(FROM_PATH, Boolean.toString(fromPath));
    if (ref != null) e.setAttribute(REF, ref);
    if (platforms != null) e.setAttribute(PLATFORM, joinPlatforms());
    e.setAttribute(DO_REQUIRE, Boolean.toString(autoRequire));
    return e;
  }

  private String joinPlatforms() {
    assert platforms != null;
    return StringUtil.join(platforms, ",");
  }


  public static GemDependency create(Element element) {
    final String name = element.getAttributeValue(NAME);
    List<Pair<Bound, String>> bounds = new ArrayList<Pair<Bound, String>>();
    // Bound.valueOf throws IllegalArgumentException for a name that is not an enum constant.
    for (Element ele : (List<Element>) element.getChildren(BOUND)) {
      final String version = ele.getAttributeValue(VERSION);
      final Bound bound = Bound.valueOf(ele.getAttributeValue(BOUND));
      assert bound != null;
      bounds.add(Pair.create(bound, version));
    }
    final String url = element.getAttributeValue(URL);
    final String lib = element.getAttributeValue(LIB);
    final String gitVal = element.getAttributeValue(GIT);
    final boolean git = gitVal != null && gitVal.equals("true");
    final String pathVal = element.getAttributeValue(FROM_PATH);
    final boolean path = pathVal != null && pathVal.equals("true");
    final String branch = element.getAttributeValue(REF);
    final String doReqVal = element.getAttributeValue(DO_REQUIRE);
    // Auto-require defaults to true when the attribute is absent; only the exact text "false"
    // turns it off, while git and path need the exact text "true".
    final boolean doReq = doReqVal == null || !doReqVal.equals("false");
    final String[] platforms = parsePlatforms(element);
    return new GemDependency(name, bounds, url, lib, git, branch, doReq, path, platforms);
  }

  @Nullable
  private static String[] parsePlatforms(Element element) {
    String[] platforms;
    String pl = element.getAttributeValue(PLATFORM);
    platforms = pl != null ? pl.split(",") : null;
    return platforms;
  }

  /**
   * Yields "name" for an any-version dependency, "rails (2.3.5)" for a single "=" bound, and
   * otherwise "rails (< 3.0, >= 2.0)" in the sorted bound order.
   */
  public String getDescription() {
    StringBuilder result = new StringBuilder();
    result.append(getName());
    if (isAny()) return result.toString();
    result.append(" (");
    if (isExact()) {
      result.append(getBounds().get(0).second);
    }
    else {
      for (Pair<Bound, String> bound : bounds) {
        // Compares by reference with the first pair, so only the first entry is printed without a
        // leading separator.
        if (bound != bounds.get(0)) result.append(", ");
        result.append(bound.first.getOperator()).append(" ").append(bound.second);
      }
    }
    result.append(")");
    return result.toString();
  }


  public boolean isExact() {
    if (bounds.size() != 1) return false;
    if (bounds.get(0).first != Bound.EQUAL) return false;
    return true;
  }

  /**
   * Orders by the joined bound text alone, comparing strings lexically and ignoring the gem name.
   */
  public int compareTo(@NotNull Object o) {
    return getVersionString().compareTo(((GemDependency)o).getVersionString());
  }

  private GemDependency(@NotNull String name, @NotNull List<Pair<Bound, String>> bounds, @Nullable String url, @Nullable String lib,
                        boolean git, String ref, boolean autoRequire, boolean path, @Nullable String[] platforms) {
    this.name = name;
    // Lists with one element are never sorted, which keeps the immutable singleton lists passed by
    // the other factories away from Collections.sort.
    if (bounds.size() > 1) {
      Collections.sort(bounds, new Comparator<Pair<Bound, String>>() {
        public int compare(Pair<Bound, String> o1, Pair<Bound, String> o2) {
          // Versions are compared as plain strings, with the Bound declaration order breaking
          // ties, so "< 10" sorts before ">= 2.0" because "1" precedes "2".
          int r = o1.second.compareTo(o2.second);
          if (r != 0) return r;
          return o1.first.compareTo(o2.first);
        }

      });
    }
    this.bounds = Collections.unmodifiableList(bounds);
    this.url = url;
    this.lib = lib;
    this.git = git;
    this.ref = ref;
    this.autoRequire = autoRequire;
    this.fromPath = path;
    this.platforms = platforms;
  }

  /**
   * Pins the gem's own version with "="; the URL is kept only for remote gems, and the result
   * always requires the gem and is never path-based.
   */
  public
  @NotNull
  static GemDependency exact(@NotNull GemInfo gem) {
    Pair<Bound, String> bound = Pair.create(Bound.EQUAL, gem.getVersion());
    final GemDependency gemDependency = new GemDependency(gem.getName(), Collections.singletonList(bound), gem.isRemote() ? gem.getUrl() : null,
                                                          null, gem.isGit(), gem.getRef(), true, false, null);
    assert gemDependency != null;
    return gemDependency;
  }

  public static GemDependency any(@NotNull @NonNls String name) {
    return any(name, null, null, false, null, true, false, null);
  }

  public static GemDependency any(@NotNull @NonNls String name, @Nullable String[] platfoms) {
    return any(name, null, null, false, null, true, false, platfoms);
  }

  public static GemDependency any(@NotNull @NonNls String name, @Nullable String url, @Nullable String lib,
                                  boolean git, @Nullable String ref, boolean doRequire, boolean path, @Nullable String[] platfoms) {
    // An any-version dependency is stored as the single bound ">= 0", which isDefaultBound
    // recognises.
    return new GemDependency(name, Collections.singletonList(Pair.create(Bound.GREATER_OR_EQUAL, "0")), url, lib, git, ref, doRequire,
                             path, platfoms);
  }

  public enum Bound {
    EQUAL("="),
    NOT_EQUAL("!="),
    LESS("<"),
    GREATER(">"),
    LESS_OR_EQUAL("<="),
    GREATER_OR_EQUAL(">="),
    LATEST_IN_BRANCH("~>");

    private final String myOperator;

    Bound(String operator) {
      myOperator = operator;
    }

    /**
     * Returns null when no constant uses the given operator text, including the empty operator.
     */
    @Nullable
    public static Bound getBound(final String operator) {
      for (Bound bound : values()) {
        if (bound.getOperator().equals(operator)) return bound;
      }
      return null;
    }

    public String getOperator() {
      return myOperator;
    }

  }

  /**
   * True for no bounds or for exactly the default ">= 0" bound; ">= 0.0" does not count because
   * the version text is compared exactly.
   */
  public boolean isAny() {
    if (bounds.size() == 0) return true;
    if (bounds.size() != 1) return false;
    return isDefaultBound(bounds.get(0));
  }

  private static boolean isDefaultBound(Pair<Bound, String> bound) {
    if (bound.first != Bound.GREATER_OR_EQUAL) return false;
    if (!"0".equals(bound.second)) return false;
    return true;
  }

  public static GemDependency equal(@NotNull String name, @Nullable String version) {
    // A null version becomes "0", so equal(name, null) means "= 0".
    Pair<Bound, String> bound = Pair.create(Bound.EQUAL, version == null ? "0" : version);
    return new GemDependency(name, Collections.singletonList(bound), null, null, false, null, true, false, null);
  }

  @Nullable
  public static GemDependency create(@NotNull String name, @NotNull String... deps) {
    return create(name, deps, null, null, false, null, true, false, null);
  }

  /**
   * Returns null unless every string yields exactly one bound, so one unknown operator or
   * malformed version rejects the whole list. An empty array gives a dependency with no bounds.
   */
  @Nullable
  public static GemDependency create(@NotNull String name, @NotNull String[] deps, @Nullable String url, @Nullable String lib,
                                     boolean git, @Nullable String ref, boolean autoRequire, boolean path,
                                     @Nullable String[] platforms) {
    final List<Pair<Bound, String>> bounds = new ArrayList<Pair<Bound, String>>();
    for (String ver : deps) {
      // "1.2" matches this pattern with an empty operator, which has no Bound, so nothing is added
      // here and the version-only check below adds "= 1.2" instead.
      final Matcher bm = boundPattern.matcher(ver);
      if (bm.matches()) {
        final Bound bound = Bound.getBound(bm.group(1));
        final String version = bm.group(2);
        if (bound != null) bounds.add(Pair.create(bound, version));
      }
      Matcher vm = versionPattern.matcher(ver);
      if (vm.matches()) {
        // A bare version means an exact match.
        bounds.add(Pair.create(Bound.EQUAL, vm.group(1)));
      }
      Matcher om = operatorPattern.matcher(ver);
      if (om.matches()) {
        final Bound bound = Bound.getBound(om.group(1));
        // An operator without a version is bound to "0", so ">=" alone becomes ">= 0".
        if (bound != null) bounds.add(Pair.create(bound, "0"));
      }
    }
    return bounds.size() == deps.length ? new GemDependency(name, bounds, url, lib, git, ref, autoRequire, path, platforms) : null;
  }

  public String getName() {
    return name;
  }

  public List<Pair<Bound, String>> getBounds() {
    return bounds;
  }

  /**
   * Joins "operator version" pairs with ", " in the sorted order. It gives an empty string when
   * there are no bounds.
   */
  public String getVersionString() {
    final StringBuilder sb = new StringBuilder();
    for (Pair<Bound, String> ver : bounds) {
      if (sb.length() > 0) sb.append(", ");
      sb.append(ver.first.getOperator()).append(" ").append(ver.second);
    }
    return sb.toString();
  }


  @Nullable
  public String[] getPlatforms() {
    return this.platforms;
  }

  public String getRef() {
    return ref;
  }

  /**
   * Checks if {@code gemInfo} satisfies this dependency.
   *
   * @param gemInfo gemInfo to check
   * @return true if dependency is satisfied
   */

  public boolean isSatisfied(GemInfo gemInfo) {
    // Checks run in order, and the first check that applies decides the result: name, git ref,
    // git-versus-plain source, path prefix, path-versus-plain source, and finally the version
    // bounds.
    if(!Comparing.strEqual(name, gemInfo.getName())){
        return false;
    }
    // For a git dependency with a ref, only the refs have to match; version bounds are not
    // checked.
    if (git && ref != null) {
      return ref.equals(gemInfo.getRef());
    }
    if (!git && gemInfo.isGit()) {
      return false;
    }

    if (fromPath && url != null) {
      // The gem's URL must start with the dependency's path, ignoring case on macOS and Windows
      // and matching case elsewhere.
      if (SystemInfo.isMac || SystemInfo.isWindows) return StringUtil.startsWithIgnoreCase(gemInfo.getUrl(), url);
      return StringUtil.startsWith(gemInfo.getUrl(), url);
    }

    final boolean isFrozen = gemInfo instanceof FrozenGemInfo;
    // A plain dependency rejects gems loaded from a path, except frozen gems, which are then
    // checked by their unfrozen version.
    if(!fromPath && gemInfo.isFromPath() && !isFrozen){
        return false;
    }

    return !violatesBounds(isFrozen ? ((FrozenGemInfo)gemInfo).getUnfrozenVersion() : gemInfo.getVersion());
  }

  public boolean isUnsatisfied(String version) {
    return violatesBounds(version);
  }

  /**
   * A version passes only if every bound holds, so an empty bound list is never violated.
   */
  private boolean violatesBounds(String version) {
    for (Pair<Bound, String> bound : bounds) {
      if (!compareVersions(version, bound.second, bound.first)) {
        return true;
      }
    }
    return false;
  }

  public boolean isGit() {
    return git;
  }

  public boolean isFromPath() {
    return fromPath;
  }

  public boolean doRequire() {
    return autoRequire;
  }

  public String getUrl() {
    return url;
  }

  @Nullable
  public String getLibScript() {
    return lib;
  }

  static boolean compareVersions(String version, String requiredVersion, Bound bound) {
    switch (bound) {
      case NOT_EQUAL:
        return VersionComparatorUtil.compare(version, requiredVersion) != 0;
      case EQUAL:
        return VersionComparatorUtil.compare(version, requiredVersion) == 0;
      case LESS:
        return VersionComparatorUtil.compare(version, requiredVersion) < 0;
      case LESS_OR_EQUAL:
        return VersionComparatorUtil.compare(version, requiredVersion) <= 0;
      case GREATER_OR_EQUAL:
        return VersionComparatorUtil.compare(version, requiredVersion) >= 0;
      case GREATER:
        return VersionComparatorUtil.compare(version, requiredVersion) > 0;
      // Accepts versions from the required one up to bump of it, exclusive: for "~> 2.3" the range
      // is 2.3 up to "3.snap", and for "~> 2.3.1" it is 2.3.1 up to "2.4.snap".
      case LATEST_IN_BRANCH:
        String bump = bump(requiredVersion);
        if (VersionComparatorUtil.compare(version, requiredVersion) < 0) return false;
        if (VersionComparatorUtil.compare(version, bump) >= 0) return false;
        return true;
    }
    return false;
  }

  /**
   * Skips trailing parts that contain letters, increments the second-to-last remaining part (or
   * the first part when two or fewer remain), drops everything after it and appends ".snap".
   * "1.0.rc1" skips "rc1" and gives "2.snap"; if every part has a letter, i reaches -1 and the
   * first part is incremented.
   */
  static String bump(String version) {
    String[] parts = version.split("\\.");
    StringBuilder result = new StringBuilder();
    int i = parts.length - 1;
    while (i >= 0 && containsLetter(parts[i])) {
      i--;
    }
    String bumping = i > 1 ? parts[i - 1] : parts[0];
    bumping = succ(bumping);
    for (int j = 0; j < i - 1; j++) {
      result.append(parts[j]).append(".");
    }
    result.append(bumping).append(".snap");
    return result.toString();
  }


  /**
   * Increments an alphanumeric string from the right, carrying through digits in base 10 and
   * letters in base 26 over 'a'..'z'. Characters that are neither pass through unchanged with the
   * carry. Examples: "19" gives "20", "az" gives "ba", "9" gives "10", and "" gives "1" because c
   * starts as '1'.
   */
  static String succ(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    int i;
    int carry = 1;
    int c = '1';
    for (i = s.length() - 1; i >= 0; i--) {
      c = s.charAt(i);
      if (Character.isLetter(c)) {
        // With carry 1, 'z' gives sum 26, so it wraps to 'a' and carries one; with carry 0 the
        // letter is rebuilt unchanged.
        int sum = c + (carry - 'a');
        carry = sum / 26;
        c = 'a' + (sum % 26);
      }
      else if (Character.isDigit(c)) {
        int sum = c + (carry - '0');
        carry = sum / 10;
        c = '0' + (sum % 10);
      }
      sb.append((char)c);
    }
    // the carry digit follows the kind of the leading character
    if (carry != 0) sb.append((char)(Character.isLetter(c) ? 'a' : '0' + carry));
    return sb.reverse().toString();
  }

  private static boolean containsLetter(String rank) {
    for (int i = 0; i < rank.length(); i++) {
      if (Character.isLetter(rank.charAt(i))) return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GemDependency that = (GemDependency)o;

    if (autoRequire != that.autoRequire) return false;
    if (fromPath != that.fromPath) return false;
    if (git != that.git) return false;
    if (bounds != null ? !bounds.equals(that.bounds) : that.bounds != null) return false;
    if (lib != null ? !lib.equals(that.lib) : that.lib != null) return false;
    if (!name.equals(that.name)) return false;
    if (ref != null ? !ref.equals(that.ref) : that.ref != null) return false;
    if (url != null ? !url.equals(that.url) : that.url != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + (bounds != null ? bounds.hashCode() : 0);
    result = 31 * result + (url != null ? url.hashCode() : 0);
    result = 31 * result + (lib != null ? lib.hashCode() : 0);
    result = 31 * result + (git ? 1 : 0);
    result = 31 * result + (fromPath ? 1 : 0);
    result = 31 * result + (autoRequire ? 1 : 0);
    result = 31 * result + (ref != null ? ref.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("GemDependency");
    sb.append("{myName='").append(name).append('\'');
    sb.append(", myBounds=").append(bounds);
    sb.append(", myUrl='").append(url).append('\'');
    sb.append(", myLib='").append(lib).append('\'');
    sb.append(", myIsGit=").append(git);
    sb.append(", myFromPath=").append(fromPath);
    sb.append(", myPlatforms=").append(platforms == null ? "null" : Arrays.asList(platforms).toString());
    sb.append(", myDoRequire=").append(autoRequire);
    sb.append(", myRef='").append(ref).append('\'');
    sb.append('}');
    return sb.toString();
  }

  /**
   * Starts from the whole version range [0, maxVersion) and narrows it by each bound in sorted
   * order.
   */
  public boolean canBeSatisfied() {
    return canSatisfyFrom(Interval.UNIVERSUM, 0);
  }

  /**
   * Single-interval bounds narrow the result in place. A "!=" bound splits into the parts below
   * and above its version, and each part is tried recursively on the remaining bounds, so the
   * number of branches doubles with each "!=" bound. Example: "= 1.0" with "!= 1.0" leaves [1.0,
   * 1.0) and (1.0, 1.0], both empty, so the result is false.
   */
  private boolean canSatisfyFrom(Interval result, int fromIndex) {
    for (int i = fromIndex; i < bounds.size(); i++) {
      Interval[] intervals = toIntervals(bounds.get(i));
      if (intervals.length == 1) {
        result = result.intersect(intervals[0]);
        continue;
      }
      return canSatisfyFrom(result.intersect(intervals[0]), i + 1)
             || canSatisfyFrom(result.intersect(intervals[1]), i + 1);
    }
    return !result.isEmpty();
  }

  private static class Interval {
    /**
     * Shared start interval: "0" inclusive up to maxVersion exclusive.
     */
    public static final Interval UNIVERSUM = new Interval("0", true, maxVersion, false);

    private String lower;
    private boolean lowerInclusive;
    private String upper;
    private boolean upperInclusive;

    Interval(String lower, boolean lowerInclusive, String upper, boolean upperInclusive) {
      this.lower = lower;
      this.lowerInclusive = lowerInclusive;
      this.upper = upper;
      this.upperInclusive = upperInclusive;
    }

    /**
     * Empty when lower exceeds upper, or when they are equal and either end is open; [1.0, 1.0] is
     * the only non-empty single-point form.
     */
    boolean isEmpty() {
      int res = VersionComparatorUtil.compare(lower, upper);
      return res > 0 || res == 0 && (!lowerInclusive || !upperInclusive);
    }

    /**
     * Takes the larger lower end and the smaller upper end by version order, then picks each end's
     * inclusiveness from whichever interval supplied that end.
     */
    Interval intersect(Interval other) {
      String newUpper = VersionComparatorUtil.min(upper, other.upper);
      String newLower = VersionComparatorUtil.max(lower, other.lower);
      return new Interval(newLower, lowerInclusiveFor(other, newLower), newUpper, upperInclusiveFor(other, newUpper));
    }

    private boolean upperInclusiveFor(Interval other, String newUpper) {
      // When both intervals end at the same text, the end stays inclusive only if both are
      // inclusive; the ends are matched by exact string equality, not version order.
      if (upper.equals(other.upper)) return upperInclusive && other.upperInclusive;
      if (upper.equals(newUpper)) return upperInclusive;
      return other.upperInclusive;
    }

    private boolean lowerInclusiveFor(Interval other, String newLower) {
      if (lower.equals(other.lower)) return lowerInclusive && other.lowerInclusive;
      if (lower.equals(newLower)) return lowerInclusive;
      return other.lowerInclusive;
    }

    /**
     * True when this interval lies inside other, with both ends checked. When this end is
     * inclusive and the other's end is open, the ends cannot coincide: [1.0, ...] is not inside
     * (1.0, ...).
     */
    private boolean contains(Interval other) {
      return (!other.lowerInclusive && lowerInclusive ?
              VersionComparatorUtil.compare(lower, other.lower) > 0 : VersionComparatorUtil.compare(lower, other.lower) >= 0)
              && (!other.upperInclusive && upperInclusive ?
              VersionComparatorUtil.compare(upper, other.upper) < 0 : VersionComparatorUtil.compare(upper, other.upper) <= 0);
    }
  }

  private static Interval[] toIntervals(Pair<Bound, String> bound) {
    String version = bound.second;
    switch (bound.first) {
      case EQUAL:
        return new Interval[] {new Interval(version, true, version, true)};
      case NOT_EQUAL:
        // Not-equal becomes two intervals: from 0 up to the version, open at the top, and from
        // just above the version up to maxVersion.
        return new Interval[] {new Interval("0", true, version, false),
                               new Interval(version, false, maxVersion, false)};
      case LESS:
        return new Interval[] {new Interval("0", true, version, false)};
      case LESS_OR_EQUAL:
        return new Interval[] {new Interval("0", true, version, true)};                        
      case GREATER:
        return new Interval[] {new Interval(version, false, maxVersion, false)};
      case GREATER_OR_EQUAL:
        return new Interval[] {new Interval(version, true, maxVersion, false)};
      case LATEST_IN_BRANCH:
        // A "~>" bound covers the version inclusive up to bump(version), exclusive.
        return new Interval[] {new Interval(version, true, bump(version), false)};
    }
    throw new IllegalArgumentException("unknown bound");
  }

  /**
   * True when other is any-version, or when this and other each have one bound that yields a
   * single interval and this interval lies within other's interval. For example, "= 2.0" eats ">=
   * 1.0" because [2.0, 2.0] sits inside [1.0, maxVersion). Bounds of "!=" and multi-bound
   * dependencies always give false.
   */
  public boolean canEat(@NotNull GemDependency other) {
    if (!getName().equals(other.getName())) return false;
    if (other.isAny()) return true;
    if (isAny()) return false;
    if (getBounds().size() > 1 || other.getBounds().size() > 1) return false;
    Pair<Bound, String> thisBound = getBounds().get(0);
    Pair<Bound, String> otherBound = other.getBounds().get(0);
    Interval[] thisIntervals = toIntervals(thisBound);
    Interval[] otherIntervals = toIntervals(otherBound);
    return thisIntervals.length == 1 && otherIntervals.length == 1 && thisIntervals[0].contains(otherIntervals[0]);
  }

  /**
   * Number of bounds, zero for a dependency parsed from no strings.
   */
  public int size() {
    return bounds.size();
  }
}
