package org.jetbrains.plugins.ruby.rails.langs;

import com.intellij.idea.Launcher;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import org.jetbrains.plugins.ruby.erb.ERbFileType;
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
    assertSame(RXMLFileType.RXML, manager.getFileTypeByFileName("index.atom.builder"));
    assertSame(ERbFileType.ERB, manager.getFileTypeByFileName("show.html.ERB"));
    assertSame(FileTypes.PLAIN_TEXT, manager.getFileTypeByFileName("README"));
    launcher.getApplication().dispose();
  }
}
