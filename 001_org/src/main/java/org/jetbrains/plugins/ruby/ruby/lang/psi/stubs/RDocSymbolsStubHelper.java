/*
 * Turns a stub's set of documentation symbols into bytes in the index stream and back.
 * writeSymbols writes a count, then each symbol as a one-byte kind id followed by that kind's own
 * fields. readSymbols reads the count and rebuilds each symbol by matching the id against the
 * nested enum and handing off to that kind's helper. Each helper must read its fields in exactly
 * the order it wrote them. Symbol types are stored as small byte codes and access types as names,
 * while return types are stored as text and parsed again with the YARD type parser.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

public class RDocSymbolsStubHelper {

  public static void writeSymbols(@NotNull RDocSymbolsStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    final Set<DocumentationSymbol> documentationSymbols = stub.getDocumentationSymbols();
    // The count goes first so readSymbols knows how many records follow.
    dataStream.writeVarInt(documentationSymbols.size());
    for (DocumentationSymbol documentationSymbol : documentationSymbols) {
      writeSymbol(documentationSymbol, dataStream);
    }
  }

  @NotNull
  public static Set<DocumentationSymbol> readSymbols(@NotNull final StubInputStream dataStream) throws IOException {
    final int symbolsCount = dataStream.readVarInt();
    // An empty stream yields the shared immutable empty set rather than a new mutable set.
    if (symbolsCount == 0) return Collections.emptySet();
    // LinkedHashSet keeps the stream order; symbols that compare equal collapse into one, so the
    // set can hold fewer entries than the count.
    final Set<DocumentationSymbol> result = new LinkedHashSet<DocumentationSymbol>();
    for (int i = 0; i < symbolsCount; i++) {
      result.add(readSymbol(dataStream));
    }
    return result;
  }

  private static void writeSymbol(@NotNull DocumentationSymbol documentationSymbol, @NotNull final StubOutputStream dataStream) throws IOException {
    for (DocumentationSymbolType type : DocumentationSymbolType.values()) {
      // Kinds are matched by exact runtime class, not instanceof; the loop does not break, but the
      // enum classes are distinct, so at most one entry matches.
      if (documentationSymbol.getClass() == type.getClazz()) {
        dataStream.writeByte(type.getId());
        type.getSerializationHelper().serialize(documentationSymbol, dataStream);
      }
    }
  }

  @NotNull
  private static DocumentationSymbol readSymbol(@NotNull final StubInputStream dataStream) throws IOException {
    // The byte is compared with the enum's int ids 0 and 1.
    final byte id = dataStream.readByte();
    for (DocumentationSymbolType type : DocumentationSymbolType.values()) {
      if (id == type.getId()) {
        final DocumentationSymbol documentationSymbol = type.getSerializationHelper().deSerialize(dataStream);
        return documentationSymbol;
      }
    }
    // Reached when the id byte matches no kind, for example a corrupted or mismatched stream.
    throw new AssertionError("could not find id for this DocumentationSymbol");
  }

  /**
   * Lets callers pass an untyped symbol; the cast is unchecked and depends on writeSymbol choosing
   * the helper whose class equals the symbol's class.
   */
  private static abstract class DocumentationSymbolSerializationHelper<T extends DocumentationSymbol> {

    public void serialize(@NotNull DocumentationSymbol symbol, @NotNull final StubOutputStream dataStream) throws IOException {
      //noinspection unchecked
      doSerialize((T) symbol, dataStream);
    }

    @NotNull
    public DocumentationSymbol deSerialize(@NotNull final StubInputStream dataStream) throws IOException {
      final DocumentationSymbol documentationSymbol = doDeSerialize(dataStream);
      return documentationSymbol;
    }

    public abstract void doSerialize(@NotNull T documentationSymbol, @NotNull final StubOutputStream dataStream) throws IOException;

    public abstract T doDeSerialize(@NotNull final StubInputStream dataStream) throws IOException;

  }

  private static enum DocumentationSymbolType {

    /**
     * These ids are written into stored stubs, so changing them would misread stubs written
     * earlier.
     */
    DOCUMENTATION_MEMBER(0, DocumentationMember.class, new DocumentationMemberSerializationHelper()),
    DOCUMENTATION_METHOD(1, DocumentationMethod.class, new DocumentationMethodSerializationHelper());

    private int id;
    @NotNull
    private Class<? extends DocumentationSymbol> clazz;
    @NotNull
    private DocumentationSymbolSerializationHelper<? extends DocumentationSymbol> serializationHelper;

    private DocumentationSymbolType(int id, @NotNull Class<? extends DocumentationSymbol> clazz, @NotNull DocumentationSymbolSerializationHelper<? extends DocumentationSymbol> serializationHelper) {
      this.id = id;
      this.clazz = clazz;
      this.serializationHelper = serializationHelper;
    }

    public int getId() {
      return id;
    }

    @NotNull
    public Class<? extends DocumentationSymbol> getClazz() {
      return clazz;
    }

    @NotNull
    public DocumentationSymbolSerializationHelper<?> getSerializationHelper() {
      return serializationHelper;
    }

    @NotNull
    private static Type getSymbolType(int id) throws IllegalArgumentException {
      switch (id) {
        case 0:
          return Type.INSTANCE_METHOD;
        case 1:
          return Type.CLASS_METHOD;
        case 2:
          return Type.FIELD_READER;
        case 3:
          return Type.FIELD_WRITER;
        default:
          throw new IllegalArgumentException("Unsupported deserialization type: " + id);
      }
    }

    /**
     * For example, CLASS_METHOD is written as byte 1, and getSymbolType(1) turns it back into
     * CLASS_METHOD.
     */
    private static int getTypeId(@NotNull Type symbolType) {
      if (symbolType == Type.INSTANCE_METHOD) return 0;
      if (symbolType == Type.CLASS_METHOD) return 1;
      if (symbolType == Type.FIELD_READER) return 2;
      if (symbolType == Type.FIELD_WRITER) return 3;
      throw new IllegalArgumentException("Unsupported serialization type: " + symbolType);
    }

    @Nullable
    private static RTypeComputable parseComputable(@Nullable StringRef ref) {
      // A null ref means writeName was given a null return type, so the symbol has no return type.
      return ref != null ? YARDParser.parseType(ref.toString()) : null;
    }

    @Nullable
    private static String computableToString(@Nullable RTypeComputable computable) {
      return computable != null ? computable.toString() : null;
    }

    @NotNull
    private static DocumentationMember.AccessType getAccessType(@Nullable StringRef ref) {
      if (ref != null) {
        // Reverses the name() written in doSerialize; a name with no matching constant makes
        // valueOf throw IllegalArgumentException.
        return DocumentationMember.AccessType.valueOf(ref.toString());
      } else {
        // A missing access name is logged as a corrupted stub and defaults to ACCESSOR instead of
        // failing the read.
        Logger.getInstance(DocumentationSymbolType.class).warn(new IllegalStateException("corrupted stub"));
        return DocumentationMember.AccessType.ACCESSOR;
      }
    }

    private static class DocumentationMemberSerializationHelper extends DocumentationSymbolSerializationHelper<DocumentationMember> {
      public void doSerialize(@NotNull DocumentationMember documentationSymbol, @NotNull StubOutputStream dataStream) throws IOException {
        // The order of fields is name, type byte, return type, then access name; doDeSerialize
        // reads them in this same order.
        dataStream.writeUTFFast(documentationSymbol.getName());
        dataStream.writeByte(getTypeId(documentationSymbol.getType()));
        dataStream.writeName(computableToString(documentationSymbol.getReturnType()));
        dataStream.writeName(documentationSymbol.getAccessType().name());
      }

      @NotNull
      public DocumentationMember doDeSerialize(@NotNull StubInputStream dataStream) throws IOException {
        // This relies on Java evaluating constructor arguments left to right, so each read
        // consumes the fields in the order they were written.
        return new DocumentationMember(dataStream.readUTFFast(), getSymbolType(dataStream.readByte()), parseComputable(dataStream.readName()), getAccessType(dataStream.readName()));
      }
    }

    private static class DocumentationMethodSerializationHelper extends DocumentationSymbolSerializationHelper<DocumentationMethod> {

      public void doSerialize(@NotNull DocumentationMethod documentationSymbol, @NotNull StubOutputStream dataStream) throws IOException {
        dataStream.writeUTFFast(documentationSymbol.getName());
        dataStream.writeByte(getTypeId(documentationSymbol.getType()));
        final List<ArgumentInfo> args = documentationSymbol.getArguments();
        // The argument count comes before the arguments, and each ArgumentInfo writes its own
        // encoding.
        dataStream.writeVarInt(args.size());
        for (ArgumentInfo arg : args) {
          arg.serialize(dataStream);
        }
        // Unlike a member, a method writes its return type last, after its arguments.
        dataStream.writeName(computableToString(documentationSymbol.getReturnType()));
      }

      @NotNull
      public DocumentationMethod doDeSerialize(@NotNull StubInputStream dataStream) throws IOException {
        final String name = dataStream.readUTFFast();
        final Type type = getSymbolType(dataStream.readByte());
        final List<ArgumentInfo> arguments = new ArrayList<ArgumentInfo>();
        final int argsCount = dataStream.readVarInt();
        for (int i = 0; i < argsCount; i++) {
          arguments.add(ArgumentInfo.deSerialize(dataStream));
        }
        // The return type is read only after all the arguments, matching the order in doSerialize.
        final RTypeComputable type1 = parseComputable(dataStream.readName());
        return new DocumentationMethod(name, type, arguments, type1);
      }
    }
  }
}
