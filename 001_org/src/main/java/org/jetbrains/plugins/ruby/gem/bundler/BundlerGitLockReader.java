/*
 * Parses a module's Bundler lock file into a map from gem name to GemDependency and caches it.
 * getDependency and isLocked go through refreshIfStale, which reparses only when the lock file
 * changed or is missing. getDependencies returns the cache as it stands. Parsing makes two passes:
 * the first collects PLATFORMS entries, and the second turns GEM, GIT and PATH spec lines into
 * dependencies tagged with those platforms.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;

public class BundlerGitLockReader {
    private static final Pattern REVISION_PATTERN = Pattern.compile("^  revision: (.*)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern REMOTE_PATTERN = Pattern.compile("^  remote: (.*)$", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a spec line indented by exactly four spaces: group 1 is the name, group 2 the
     * version up to the first '-', group 3 any suffix; "    nokogiri (1.6.0-java)" gives nokogiri,
     * 1.6.0, java, while six-space dependency lines fail the lookahead.
     */
    private static final Pattern GEM_SPEC_PATTERN = Pattern.compile("^    (?! )(.*?)(?: \\(([^-]*)(?:-(.*))?\\))?$", Pattern.CASE_INSENSITIVE);
    /**
     * Null until the first load, then the map from the latest parse.
     */
    private Map<String, GemDependency> dependencies;
    private VirtualFile lockFile;
    /**
     * The lock file's time stamp at load time, or -1 when none was found; refreshIfStale compares
     * against it.
     */
    private long lockFileTimeStamp = -1;
    private final Module module;

    public BundlerGitLockReader(Module module) {
        this.module = module;
    }

    /**
     * Does not refresh; returns the map from the last load, or an empty map if nothing was loaded yet.
     */
    public Map<String, GemDependency> getDependencies() {
        return dependencies == null ? Collections.<String, GemDependency>emptyMap() : Collections.unmodifiableMap(dependencies);
    }

    /**
     * One instance per module, so every caller for that module shares this cache.
     */
    public static BundlerGitLockReader getInstance(@NotNull Module module) {
        return (BundlerGitLockReader) ModuleServiceManager.getService(module, BundlerGitLockReader.class);
    }

    @Nullable
    public GemDependency getDependency(String name) {
        refreshIfStale();
        return dependencies.get(name);
    }

    /**
     * True when the last load found a lock file, even if it was invalid or unreadable.
     */
    public boolean isLocked() {
        refreshIfStale();
        return lockFile != null;
    }

    private void refreshIfStale() {
        // The cache is kept only while a valid lock file exists with an unchanged time stamp; with
        // no lock file, every call reparses.
        if (dependencies != null && lockFile != null && lockFile.isValid() && lockFile.getTimeStamp() == lockFileTimeStamp) {
            return;
        }
        dependencies = loadDependencies();
    }

    private Map<String, GemDependency> loadDependencies() {
        this.lockFile = BundlerUtil.getBundlerLockFile(this.module);
        this.lockFileTimeStamp = this.lockFile != null ? this.lockFile.getTimeStamp() : -1L;
        if (this.lockFile != null && this.lockFile.isValid()) {
            try {
                return parseLock(VfsUtilCore.loadText(this.lockFile), this.lockFile.getParent());
            } catch (IOException e) {
                // unreadable lock file is treated as having no dependencies
            }
        }
        return Collections.emptyMap();
    }

    static Map<String, GemDependency> parseLock(@NotNull String contents, @Nullable VirtualFile basePath) {
        Map<String, GemDependency> result = new HashMap<>();
        // Accepts both LF and CRLF line endings.
        String[] lines = contents.split("\r?\n");
        boolean betweenGems = false;
        List<String> platformList = null;
        // First pass: after the PLATFORMS header, each line containing java or ruby adds that
        // name, and the first line with neither stops the pass; "  java", "  ruby", "" yields
        // [java, ruby].
        for (String line : lines) {
            if ("PLATFORMS".equals(line)) {
                betweenGems = true;
            } else if (betweenGems) {
                platformList = platformList == null ? ContainerUtil.newArrayList() : platformList;
                if (line.contains("java")) {
                    platformList.add("java");
                } else {
                    if (!line.contains("ruby")) {
                        break;
                    }
                    platformList.add("ruby");
                }
            }
        }
        boolean isInGitSection = false;
        boolean isInGemSection = false;
        boolean isInPathSection = false;
        String git = null;
        String remote = null;
        // Second pass: GIT, GEM and PATH headers switch the section flags and clear remote, with
        // GEM and PATH also clearing the revision; other headers leave the flags alone, and their
        // two-space entries never match the spec pattern.
        for (String line2 : lines) {
            if ("GIT".equals(line2)) {
                isInGitSection = true;
                isInGemSection = false;
                isInPathSection = false;
                remote = null;
            }
            if ("GEM".equals(line2)) {
                isInGitSection = false;
                isInGemSection = true;
                isInPathSection = false;
                git = null;
                remote = null;
            }
            if ("PATH".equals(line2)) {
                isInGitSection = false;
                isInGemSection = false;
                isInPathSection = true;
                git = null;
                remote = null;
            }
            if (isInGemSection) {
                Matcher m = GEM_SPEC_PATTERN.matcher(line2);
                // Only versioned spec lines count here, and a later entry with the same name
                // replaces an earlier one.
                if (m.matches() && m.group(2) != null) {
                    String name = m.group(1);
                    GemDependency dependencyVersion = GemDependency.create(name, new String[]{m.group(2)}, null, null, false, null, true, false, ArrayUtil.toStringArray(platformList));
                    if (dependencyVersion != null) {
                        result.put(name, dependencyVersion);
                    }
                }
            } else if (isInGitSection) {
                Matcher m2 = REVISION_PATTERN.matcher(line2);
                if (m2.matches()) {
                    git = m2.group(1);
                    // A 40-character revision shrinks to its first 12 characters and applies to
                    // the following specs until the next revision, GEM or PATH header.
                    git = git.substring(0, Math.min(12, git.length()));
                } else {
                    Matcher m3 = GEM_SPEC_PATTERN.matcher(line2);
                    if (m3.matches()) {
                        String name2 = m3.group(1);
                        GemDependency gemDependencyGitVersion = GemDependency.create(name2, new String[]{m3.group(2)}, null, null, true, git, true, false, ArrayUtil.toStringArray(platformList));
                        if (gemDependencyGitVersion != null) {
                            result.put(name2, gemDependencyGitVersion);
                        }
                    }
                }
            } else if (isInPathSection) {
                Matcher m4 = REMOTE_PATTERN.matcher(line2);
                if (m4.matches()) {
                    // The remote is resolved against basePath and applies to the specs that follow
                    // in this PATH section.
                    remote = GemUtil.getGemUrlFromPath(m4.group(1), basePath);
                } else {
                    Matcher m5 = GEM_SPEC_PATTERN.matcher(line2);
                    if (m5.matches()) {
                        String name3 = m5.group(1);
                        GemDependency gemDependencyPathVersion = GemDependency.create(name3, new String[]{m5.group(2)}, remote, null, false, null, true, true, ArrayUtil.toStringArray(platformList));
                        if (gemDependencyPathVersion != null) {
                            result.put(name3, gemDependencyPathVersion);
                        }
                    }
                }
            }
        }
        return result;
    }
}
