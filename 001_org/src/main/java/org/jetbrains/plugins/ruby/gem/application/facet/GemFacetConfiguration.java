/*
 * Holds the gem facet's project root, test and lib paths and stores them in the facet's XML as
 * three named fields. Each setter converts separators to forward slashes, and readExternal goes
 * through the setters, so loaded values are normalized the same way. Editor tabs are not built
 * here but by every registered GemFacetEditorTabFactory extension.
 */
package org.jetbrains.plugins.ruby.gem.application.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.gem.facet.GemFacetEditorTabFactory;

public class GemFacetConfiguration implements FacetConfiguration {
  private String projectRootPath;

  /**
   * These are the field names in the stored XML; if one is renamed, values saved under the old
   * name are no longer read back.
   */
  private static final String ROOT_PATH_FIELD = "GEM_APP_ROOT_PATH";
  private static final String TEST_PATH_FIELD = "GEM_APP_TEST_PATH";
  private static final String LIB_PATH_FIELD = "GEM_APP_LIB_PATH";

  private String testPath;
  private String libPath;

  @SuppressWarnings({"deprecation"})
  public FacetEditorTab[] createEditorTabs(final FacetEditorContext editorContext, final FacetValidatorsManager validatorsManager) {
    final List<FacetEditorTab> tabs = new ArrayList<FacetEditorTab>();
    for (GemFacetEditorTabFactory factory : Extensions.getExtensions(GemFacetEditorTabFactory.EP_NAME)) {
      // One tab per extension, in the order the extension point returns them; with none registered
      // the returned array is empty.
      tabs.add(factory.createFacetEditorTab(editorContext));
    }

    return tabs.toArray(new FacetEditorTab[tabs.size()]);
  }

  public void readExternal(final Element element) throws InvalidDataException {
    setProjectRootPath(JDOMExternalizerUtil.readField(element, ROOT_PATH_FIELD));
    setTestPath(JDOMExternalizerUtil.readField(element, TEST_PATH_FIELD));
    setLibPath(JDOMExternalizerUtil.readField(element, LIB_PATH_FIELD));
  }

  public void writeExternal(final Element element) throws WriteExternalException {
    JDOMExternalizerUtil.writeField(element, ROOT_PATH_FIELD, projectRootPath);
    JDOMExternalizerUtil.writeField(element, TEST_PATH_FIELD, testPath);
    JDOMExternalizerUtil.writeField(element, LIB_PATH_FIELD, libPath);
  }

  public void setProjectRootPath(@Nullable final String projectRootPath) {
    // A null value stays null; otherwise, for example, "C:\proj\lib" is stored as "C:/proj/lib".
    this.projectRootPath =
        projectRootPath == null ? null : FileUtil.toSystemIndependentName(projectRootPath);
  }

  public void setTestPath(@Nullable final String path) {
    this.testPath = path == null ? null : FileUtil.toSystemIndependentName(path);
  }

  @Nullable
  public String getTestPath() {
    return testPath;
  }

  public void setLibPath(@Nullable final String path) {
    this.libPath = path == null ? null : FileUtil.toSystemIndependentName(path);
  }

  @Nullable
  public String getLibPath() {
    return libPath;
  }
}
