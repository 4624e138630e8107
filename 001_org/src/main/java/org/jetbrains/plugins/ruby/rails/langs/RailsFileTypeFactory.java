/*
 * Maps file extensions to the RXML, RJS and ERB types when the platform asks for file types,
 * giving several extensions per type as one semicolon-separated list.
 */
package org.jetbrains.plugins.ruby.rails.langs;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbFileType;

/**
 * Registers the RXML, RJS and ERB file types
 *
 */
public class RailsFileTypeFactory extends FileTypeFactory {

  @Override
  public void createFileTypes(@NotNull final FileTypeConsumer consumer) {
    consumer.consume(RXMLFileType.RXML, "rxml;builder;");
    consumer.consume(RJSFileType.RJS, "rjs");
    consumer.consume(ERbFileType.ERB, "rhtml;erb;");
  }

}
