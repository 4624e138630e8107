/*
 * Describes, for code insight, the parameters of the Bundler::Dsl methods used in Gemfiles: gem,
 * source, git, group, platform, platforms and gemspec. Each description is an ordered list of
 * expressions built from the base provider's helpers, with positional arguments first and then a
 * hash of recognised option keys.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.GemRefParam;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.GroupRefParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;

public class BundlerParamDefProvider extends NewBaseParamDefProvider {
    @Override
    protected void registerParamDefs() {
        // gem takes a gem reference, a second argument wrapped in mayBe, then options that include
        // the merged branch, ref and tag keys.
        addParamDef("gem", gemRefParam(), mayBe(null),
                hash().
                        add(s("group"), array(groupRefParam())).
                        add(s("groups"), array(groupRefParam())).
                        add(s("git"), null).
                        add(s("path"), null).
                        add(s("require"), either(bool(), null)).
                        add(s("platform"), platformParamDef()).
                        add(s("platforms"), platformParamDef()).
                        merge(gitOptions()));


        // source matches one of the listed names or URL strings, and its option hash knows only a
        // boolean prepend key.
        addParamDef("source", either(oneOf(s("gemcutter"), s("rubygems"), s("rubyforge"), "http://gemcutter.org", "https://rubygems.org", "http://gems.rubyforge.org"), null),
                hash().add(s("prepend"), bool()));

        addParamDef("git", nil(), gitOptions());

        addParamDef("group", array(groupRefParam()));

        addParamDef("platform", platformParamDef());
        addParamDef("platforms", platformParamDef());

        addParamDef("gemspec", hash().add(s("name"), null).add(s("path"), null));
    }

    private static ParamDefExpressionConvertable gemRefParam() {
        return new GemRefParam();
    }

    private static ParamDefExpressionConvertable groupRefParam() {
        return either(new GroupRefParam(), null);
    }

    /**
     * The same platform list serves the platform and platforms options and methods.
     */
    private static ParamDefExpressionConvertable platformParamDef() {
        return array(oneOf(s("ruby"), s("ruby_18"), s("ruby_19"), s("mri"), s("mri_18"), s("mri_19"), s("jruby"), s("mswin"), s("mingw"), s("mingw_18"), s("mingw_19")));
    }

    private void addParamDef(String name, ParamDefExpressionConvertable... exprs) {
        paramDef("Bundler::Dsl", name, exprs);
    }

    /**
     * Keys here are passed as plain strings, not wrapped with s as elsewhere; this hash is git's
     * option set and is merged into gem's.
     */
    private static Hash gitOptions() {
        return hash().add("branch", null).add("ref", null).add("tag", null);
    }
}
