package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.detector.GemDetector;
import org.jetbrains.plugins.ruby.gem.module.GemInfrastructure;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsChangeWatcher;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * The gems of a module with a Gemfile are bundler's: the Gemfile (with its lock) tells which are missing, and
 * they are installed by "bundle install". Keeps what bundler reads and writes in step with the IDE: edits of the
 * Gemfile are saved before bundler runs, and the lock is read again after it.
 */
public class BundlerGemInfrastructure extends GemInfrastructure {
  /**
   * Set on a Gemfile: whether gems it requires are not installed for the module's SDK.
   */
  public static final Key<Boolean> GEMFILE_HAS_MISSING_GEMS = Key.create("GEMFILE_HAS_MISSING_GEMS");

  public static BundlerGemInfrastructure getInstance() {
    return ServiceManager.getService(BundlerGemInfrastructure.class);
  }

  @Override
  public boolean isApplicable(final Module module) {
    return BundlerUtil.getBundlerFile(module) != null;
  }

  /**
   * Whether the SDK lacks gems the Gemfile requires (at their locked versions, if locked), kept on the Gemfile;
   * the kept answer is given again unless a refresh is asked. Null without a Gemfile to read.
   */
  @Nullable
  @Override
  @SuppressWarnings("unchecked")
  public Boolean hasMissingGems(final Sdk sdk, final Module module, final boolean refresh) {
    final RFile gemFile = BundlerUtil.getGemFile(module);
    final GemDetector<RFile> detector = GemRequirementsChangeWatcher.getDetector(gemFile);
    if (gemFile == null || detector == null) return null;
    final Boolean known = gemFile.getUserData(GEMFILE_HAS_MISSING_GEMS);
    if (known != null && !refresh) return known;
    final Collection<GemDependency> missing = GemUtil.getMissingDependencies(sdk, module, detector.detect(sdk, gemFile));
    ApplicationManager.getApplication().runReadAction(new BundlerGemInfrastructure$4(this, gemFile, !missing.isEmpty()));
    return !missing.isEmpty();
  }

  /**
   * Runs "bundle install" on the saved Gemfile; when it ends, the lock is read again, then thenRunnable runs.
   */
  @Override
  protected void runInstall(final Module module, final Sdk sdk, final Collection<GemDependency> dependencies,
                            final Runnable thenRunnable) {
    saveAllDocuments();
    final Application app = ApplicationManager.getApplication();
    BundlerUtil.run(module, new Runnable() {
      @Override
      public void run() {
        app.invokeLater(new BundlerGemInfrastructure$3(BundlerGemInfrastructure.this, app, module));
        app.invokeLater(thenRunnable);
      }
    });
  }

  /**
   * Saves all documents in a write action on the dispatch thread and waits for it, so that a bundler process
   * started next sees the Gemfile as edited.
   */
  public void saveAllDocuments() {
    final Application app = ApplicationManager.getApplication();
    app.invokeAndWait(new BundlerGemInfrastructure$2(this, app), ModalityState.defaultModalityState());
  }
}
