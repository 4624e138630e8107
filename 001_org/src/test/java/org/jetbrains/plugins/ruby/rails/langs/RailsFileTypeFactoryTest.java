/*
 * Checks that after start the file type manager maps Rails view template names to their file
 * types. It also checks that an extensionless script whose shebang names ruby lands in the search
 * scope restricted to Ruby files.
 */
package org.jetbrains.plugins.ruby.rails.langs;

import com.intellij.idea.Launcher;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RailsFileTypeFactoryTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void viewTemplatesGetTheirFileTypes() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    FileTypeManager manager = FileTypeManager.getInstance();
    assertSame(RJSFileType.RJS, manager.getFileTypeByFileName("create.rjs"));
    assertSame(RXMLFileType.RXML, manager.getFileTypeByFileName("feed.rxml"));
    // The two-part name index.atom.builder maps to RXML, like the plain rxml extension above.
    assertSame(RXMLFileType.RXML, manager.getFileTypeByFileName("index.atom.builder"));
    // The upper-case ERB extension still maps to ERB.
    assertSame(ERbFileType.ERB, manager.getFileTypeByFileName("show.html.ERB"));
    // A name without an extension falls back to plain text.
    assertSame(FileTypes.PLAIN_TEXT, manager.getFileTypeByFileName("README"));
    launcher.getApplication().dispose();
  }

  @Test
  public void aScriptNamingRubyIsInTheRubySearchScope() throws Exception {
    // The file has no extension; only its shebang line names ruby.
    RubyTestHelper.write(folder.getRoot(), "script/rails", "#!/usr/bin/env ruby\nrequire 'rails/commands'\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    // The project scope is passed as a supplier, so restrictScopeToRubyFiles builds it when it
    // needs it.
    SearchScope scope = RubyPsiUtil.getInstance().restrictScopeToRubyFiles(() -> GlobalSearchScope.projectScope(launcher.getProject()));
    assertTrue(scope.contains(launcher.getProject().getBaseDir().findFileByRelativePath("script/rails")));
    launcher.getApplication().dispose();
  }
}
