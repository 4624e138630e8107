/*
 * Treats any file as a runnable script except a Ruby file that BundlerUtil recognises as a Bundler
 * Gemfile; non-Ruby files pass without that check.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;

public class GemfileRunnableScriptFilter implements RunnableScriptFilter {
    @Override
    public boolean isRunnableScript(PsiFile file, @NotNull Module module) {
        return !(file instanceof RFile) || !BundlerUtil.isBundlerGemfile(file);
    }
}
