/*
 * Converts names between singular and plural forms, and into class or table names, by running
 * ordered rule lists built from Ruby inflection files. singularize and pluralize first call
 * updateInflectionExceptions. After a cache clear, that method rebuilds the lists from
 * ActiveSupport's inflections.rb, then the Rails environment file, then the app's initializer. The
 * base class's interpreter passes each plural, singular, irregular and uncountable call back into
 * the hooks here. Each result is kept in the base class's maps until clearCaches.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.JoniUtil;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.joni.Regex;

/**
 * Inflector that applies its rules as plain strings and regexes.
 */
public class FastInflectorService extends InflectorService {

    /**
     * Each rule pairs a pattern, either a plain String or a compiled joni Regex, with its
     * replacement text. Rules are inserted at index 0, so the rule defined last is tried first.
     * Copy-on-write lists let inflect iterate a snapshot while another thread clears or adds
     * rules.
     */
    protected final List<Pair<Object, String>> mySingulars = new CopyOnWriteArrayList<Pair<Object, String>>();
    protected final List<Pair<Object, String>> myPlurals = new CopyOnWriteArrayList<Pair<Object, String>>();
    /**
     * Words both directions leave unchanged. A later rule that names one of them as its source or
     * target takes it out again.
     */
    protected final Set<String> myUncountables = ContainerUtil.newConcurrentSet();

    /**
     * Set only at the end of a successful reload and reset by clearCaches. While false, the rule
     * lists must be rebuilt before the next lookup.
     */
    private boolean inflectionsLoaded;

    public FastInflectorService(Module module) {
        super(module);
    }

    @Override
    public boolean isInflectorAvailable() {
        return true;
    }

    @Nullable
    @Override
    public String classify(@Nullable String name) {
        if (name == null) return null;
        String cached = myClassifyCache.get(name);
        if (cached != null) return cached;

        // The greedy pattern drops everything up to the last dot, so "app.user_roles" keeps only
        // "user_roles" before it is singularized and camel-cased.
        String result = name.replaceAll(".*\\.", "");
        result = singularize(result);

        result = NamingConventions.toCamelCase(result);
        myClassifyCache.put(name, result);

        return result;
    }

    @Nullable
    @Override
    public String tableize(@Nullable String name) {
        if (name == null) return null;
        String cached = myTableizeCache.get(name);
        if (cached != null) return cached;

        // The name is underscored before pluralizing, and the inner pluralize call also fills
        // myPluralizeCache.
        String result = NamingConventions.toUnderscoreCase(name);
        result = pluralize(result);
        myTableizeCache.put(name, result);

        return result;
    }

    @Nullable
    @Override
    public String singularize(@Nullable String name) {
        if (name == null) return null;
        String cached = mySingularizeCache.get(name);
        if (cached != null) return cached;

        // Must run before inflect, because after clearCaches the rule lists are stale until
        // rebuilt. Once loaded, it returns at once.
        updateInflectionExceptions();
        String result = inflect(name, mySingulars);
        mySingularizeCache.put(name, result);
        return result;
    }

    @Nullable
    @Override
    public String pluralize(@Nullable String name) {
        if (name == null) return null;
        String cached = myPluralizeCache.get(name);
        if (cached != null) return cached;

        updateInflectionExceptions();
        String result = inflect(name, myPlurals);
        myPluralizeCache.put(name, result);
        return result;
    }

    /**
     * Applies the first matching rule, unless the word is uncountable.
     */
    @NotNull
    private String inflect(@NotNull String name, @NotNull List<Pair<Object, String>> inflections) {
        if (StringUtil.isEmpty(name)) return name;
        for (String uncountable : myUncountables) {
            // Each uncountable word becomes a pattern anchored at a word boundary and the end of
            // input. An uncountable "fish" therefore keeps "big fish" unchanged, but not
            // "catfish". The pattern is compiled anew on every call.
            if (JoniUtil.search(JoniUtil.regex("\\b" + uncountable + "\\Z", 1), name)) return name;
        }
        for (Pair<Object, String> pair : inflections) {
            String replaced;
            Object regexOrPlainText = pair.first;
            String replacement = pair.second;
            if (regexOrPlainText instanceof String) {
                // Plain-text rules replace every occurrence anywhere in the name, so a rule
                // "person" -> "people" turns "person_person" into "people_people". A missing
                // substring gives null, and the loop moves on.
                replaced = name.contains((String) regexOrPlainText) ? name.replace((String) regexOrPlainText, replacement) : null;
            } else {
                LanguageLevel languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(RModuleUtil.getInstance().findRubySdkForModule(myModule));
                replaced = JoniUtil.gsubBang(name, (Regex) regexOrPlainText, replacement, languageLevel);
            }
            // The first rule with a non-null result wins. A name that no rule changes comes back
            // as it was.
            if (replaced != null) return replaced;
        }
        return name;
    }

    @Override
    protected boolean uncountable(String word) {
        return myUncountables.add(word);
    }

    @Override
    protected void plural(RPsiElement from, RPsiElement to) {
        addRule(from, to, myPlurals);
    }

    @Override
    protected void singular(RPsiElement from, RPsiElement to) {
        addRule(from, to, mySingulars);
    }

    private void addRule(RPsiElement from, RPsiElement to, List<Pair<Object, String>> inflections) {
        // Adding a rule takes its words off the uncountable list. A regex source has no plain
        // word, so only the target is removed in that case.
        if (!(from instanceof RRegexpLiteral)) myUncountables.remove(TextUtil.removeQuoting(from.getText()));
        myUncountables.remove(TextUtil.removeQuoting(to.getText()));
        // The replacement and the plain-text pattern both have their quotes removed.
        inflections.add(0, Pair.create(toPattern(from), TextUtil.removeQuoting(to.getText())));
    }

    private static Object toPattern(RPsiElement from) {
        // Non-regex sources become their unquoted text, and inflect later matches that text as a
        // literal substring.
        return (from instanceof RRegexpLiteral) ? JoniUtil.regex((RRegexpLiteral) from) : TextUtil.removeQuoting(from.getText());
    }

    @Override
    protected void irregular(RPsiElement singular, RPsiElement plural) {
        final String singleForm = TextUtil.removeQuoting(singular.getText());
        final String pluralForm = TextUtil.removeQuoting(plural.getText());
        // Empty forms stop here, before charAt(0) below could fail.
        if (StringUtil.isEmpty(singleForm) || StringUtil.isEmpty(pluralForm)) return;

        myUncountables.remove(singleForm);
        myUncountables.remove(pluralForm);
        // When both forms share a first letter ignoring case, as "person" and "people" do, that
        // letter is captured and reused through \1. This gives plural rules "(p)erson$" ->
        // "\1eople" and "(p)eople$" -> "\1eople", which keep an already plural word plural. It
        // also gives the singular rule "(p)eople$" -> "\1erson".
        if (Character.toUpperCase(singleForm.charAt(0)) == Character.toUpperCase(pluralForm.charAt(0))) {
            myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex("(" + singleForm.charAt(0) + ")" + singleForm.substring(1) + "$", 1), "\\1" + pluralForm.substring(1)));
            myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex("(" + pluralForm.charAt(0) + ")" + pluralForm.substring(1) + "$", 1), "\\1" + pluralForm.substring(1)));
            mySingulars.add(0, new Pair<Object, String>(JoniUtil.regex("(" + pluralForm.charAt(0) + ")" + pluralForm.substring(1) + "$", 1), "\\1" + singleForm.substring(1)));
        } else {
            // Otherwise each rule fixes the first letter's case and matches the rest
            // case-insensitively via (?i). There is one rule for the upper-case form and one for
            // the lower-case form, each mapping to the other word with the same first-letter case.
            myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toUpperCase(singleForm.charAt(0)) + "(?i)" + singleForm.substring(1) + "$"), Character.toUpperCase(pluralForm.charAt(0)) + pluralForm.substring(1)));
            myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toLowerCase(singleForm.charAt(0)) + "(?i)" + singleForm.substring(1) + "$"), Character.toLowerCase(pluralForm.charAt(0)) + pluralForm.substring(1)));

            myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toUpperCase(pluralForm.charAt(0)) + "(?i)" + pluralForm.substring(1) + "$"), Character.toUpperCase(pluralForm.charAt(0)) + pluralForm.substring(1)));
            myPlurals.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toLowerCase(pluralForm.charAt(0)) + "(?i)" + pluralForm.substring(1) + "$"), Character.toLowerCase(pluralForm.charAt(0)) + pluralForm.substring(1)));

            mySingulars.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toUpperCase(pluralForm.charAt(0)) + "(?i)" + pluralForm.substring(1) + "$"), Character.toUpperCase(singleForm.charAt(0)) + singleForm.substring(1)));
            mySingulars.add(0, new Pair<Object, String>(JoniUtil.regex(Character.toLowerCase(pluralForm.charAt(0)) + "(?i)" + pluralForm.substring(1) + "$"), Character.toLowerCase(singleForm.charAt(0)) + singleForm.substring(1)));
        }
    }

    @Override
    public void clearCaches() {
        // Resetting the flag makes the next singularize or pluralize rebuild the rule lists, not
        // only recompute cached answers.
        inflectionsLoaded = false;
        super.clearCaches();
    }

    @Override
    protected void clearExceptions() {
        // Runs at the start of each reload and when an inflection file calls clear. It also drops
        // the ActiveSupport defaults loaded earlier.
        mySingulars.clear();
        myPlurals.clear();
        myUncountables.clear();
    }

    /**
     * Reloads the rules only after the caches were cleared.
     */
    protected synchronized void updateInflectionExceptions() {
        // Synchronized so that two threads cannot clear and refill the lists at the same time. A
        // thread that enters after the reload sees the flag and returns.
        if (inflectionsLoaded) return;
        clearExceptions();
        // The order matters because each rule goes to the front of its list. Defaults load first,
        // so the environment's rules and then the initializer's rules take precedence over them.
        loadActiveSupportInflections();
        updateInflectionExceptions(RailsUtil.getEnvironment(myModule));
        updateInflectionExceptions(getInflections(myModule, myApp));
        inflectionsLoaded = true;
    }

    private void loadActiveSupportInflections() {
        // A missing gem, lib folder or inflections.rb only skips the defaults; the app's own files
        // still load.
        GemInfo gem = GemSearchUtil.findGem(myModule, "activesupport");
        if (gem != null) {
            final VirtualFile libFolder = gem.getLibFolder();
            final VirtualFile as = libFolder != null ? libFolder.findFileByRelativePath("active_support/inflections.rb") : null;
            if (as != null) {
                // Reading PSI needs a read action, and the file is interpreted while it is held.
                ApplicationManager.getApplication().runReadAction(new Runnable() {
                    @Override
                    public void run() {
                        PsiFile psiFile = PsiManager.getInstance(myModule.getProject()).findFile(as);
                        updateInflectionExceptions(psiFile);
                    }
                });
            }
        }
    }
}
