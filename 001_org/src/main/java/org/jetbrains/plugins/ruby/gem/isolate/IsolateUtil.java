/*
 * Locates a module's Isolate configuration file and isolation directory by scanning its content
 * roots. getIsolateFile checks each root for a top-level file named Isolate, ignoring case and
 * extension, and then for config/isolate.rb. It returns the first one the PSI layer parses as an
 * RFile. getIsolation takes the first root containing tmp/isolate and narrows it to a subdirectory
 * named after the SDK type and gem version when one exists.
 */
package org.jetbrains.plugins.ruby.gem.isolate;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class IsolateUtil {

  /**
   * Compared with the name without extension and ignoring case, so "isolate" and "Isolate.rb" both
   * match.
   */
  public static final String ISOLATE_FILE = "Isolate";
  /**
   * Relative to a module content root.
   */
  public static final String DEFAULT_ISOLATION = "tmp/isolate";

  private static final String ISOLATE_CONFIG_FILE = "config/isolate.rb";


  private IsolateUtil(){}

  @Nullable
  public static RFile getIsolateFile(Module module){
    if (module == null || module.isDisposed())
      return null;

    for (final VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()){
      // check /Isolate file
      for (final VirtualFile child : contentRoot.getChildren()){
          if (isIsolate(child)){
            // PSI lookups are wrapped in a read action because PSI access needs read access.
            final PsiFile isolatePsiFile = ApplicationManager.getApplication().runReadAction(new NullableComputable<PsiFile>() {
              @Override
              public PsiFile compute() {
                return PsiManager.getInstance(module.getProject()).findFile(child);
              }
            });

            // A matching file that does not parse as an RFile is skipped, and the scan goes on to
            // the remaining children and then to the config file.
            if (isolatePsiFile instanceof RFile)
              return (RFile)isolatePsiFile;
          }
      }

      // check /config/isolate.rb file
      final VirtualFile configFile = contentRoot.findFileByRelativePath(ISOLATE_CONFIG_FILE);
      final PsiFile configPsiFile = configFile == null ? null : ApplicationManager.getApplication().runReadAction(new NullableComputable<PsiFile>() {
        @Override
        public PsiFile compute() {
          return PsiManager.getInstance(module.getProject()).findFile(configFile);
        }
      });

      if (configPsiFile instanceof RFile)
        return (RFile)configPsiFile;
    }

    return null;
  }

  public static boolean isIsolate(@Nullable VirtualFile virtualFile){
    return virtualFile != null
            && !virtualFile.isDirectory()
            && ISOLATE_FILE.equalsIgnoreCase(virtualFile.getNameWithoutExtension());
  }

  @Nullable
  public static VirtualFile getIsolation(Module module){
    // Unlike getIsolateFile, a null module is not handled here.
    if (module.isDisposed())
      return null;
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();

    // Only the first content root that contains tmp/isolate is used; later roots are never
    // consulted.
    for (VirtualFile contentRoot : contentRoots) {
      final VirtualFile isolation = contentRoot.findFileByRelativePath(DEFAULT_ISOLATION);
      if (isolation != null){
        return getIsolationBySdk(sdk, isolation);
      }
    }
    return null;
  }

  @NotNull
  private static VirtualFile getIsolationBySdk(Sdk sdk, @NotNull VirtualFile isolation){
    final String sdkTypeStr = BundlerUtil.getSdkTypeStr(sdk);
    final String gemVersion = BundlerUtil.getGemSdkVersion(sdk);
    // If the SDK type string were "ruby" and the gem version "1.9", the child looked up would be
    // "ruby-1.9"; when it is absent, the plain tmp/isolate directory is returned.
    VirtualFile virtualFileByVersion = isolation.findChild(sdkTypeStr + "-" + gemVersion);
    return virtualFileByVersion != null ? virtualFileByVersion : isolation;
  }
}
