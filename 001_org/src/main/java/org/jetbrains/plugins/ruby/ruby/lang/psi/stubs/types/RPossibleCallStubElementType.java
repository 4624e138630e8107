/*
 * Builds, writes, reads and indexes stubs for call expressions, with the call's RubyCallType
 * deciding each step. shouldCreateStub keeps only calls whose type is persistent. createStub
 * stores either evaluated argument strings or argument names, depending on the type, and serialize
 * and deserialize follow the same choice. The stream holds the type's command name, then the raw
 * command only when the type persists it, then an argument count and the arguments. deserialize
 * finds the type again from that first name, so both sides must keep the fields in this order,
 * while subclasses build the concrete stub through the abstract createStub.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallBaseUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public abstract class RPossibleCallStubElementType<StubType extends RPossibleCallStub<Call>, Call extends RCall>
    extends RubyStubElementType<StubType, Call> {

  public RPossibleCallStubElementType(String id) {
    super(id);
  }

  @SuppressWarnings("unchecked")
  public StubType createStub(@NotNull Call psi, StubElement parentStub) {
    final RubyCallType callType = psi.getCallType();

    final List<String> resultEvaluatedArgsList;
    final List<RStubName> resultAsNamesArgsList;
    // Exactly one of the two lists is filled and the other stays null, so a stub carries either
    // evaluated strings or argument names but not both.
    if (callType.isNeedEvaluatedArguments()) {
        resultAsNamesArgsList = null;
        //noinspection ConstantConditions
        resultEvaluatedArgsList = new ArrayList<>();
        for (RPsiElement argument : psi.getArguments()) {
            // Arguments the call type cannot evaluate come back as null and are skipped, so the
            // list can be shorter than the argument list, e.g. three arguments with one
            // unevaluable give two entries.
            String evaluatedName = callType.evaluateArgument(argument);
            if (evaluatedName != null) {
                resultEvaluatedArgsList.add(evaluatedName);
            }
        }
    } else {
        resultEvaluatedArgsList = null;
        resultAsNamesArgsList = new ArrayList<>();
        for(RPsiElement arg : psi.getCallArguments().getElements()) {
          resultAsNamesArgsList.add(RNameUtil.createName(arg));
        }
    }


    // The command text is kept only when the call type asks for it; otherwise null is passed and
    // nothing extra is written for it in serialize.
    return createStub(parentStub,
                      resultAsNamesArgsList,
                      callType,
                      callType.isNeedToPersistCommand() ? psi.getCommand() : null,
                      new StringRefList(resultEvaluatedArgsList));
  }

  /**
   * Shared hook for createStub and deserialize, so stubs built from PSI and stubs read from disk
   * come from the same five values.
   */
  protected abstract StubType createStub(StubElement parentStub,
                                         List<RStubName> argumentsAsNames,
                                         RubyCallType callType,
                                         String command,
                                         StringRefList argumentsEvaluated);

  public void serialize(@NotNull StubType stub,
                        @NotNull StubOutputStream dataStream) throws IOException {
    final RubyCallType callType = stub.getCallType();
    // The command name goes first because deserialize reads it first to look up the call type that
    // controls the rest of the layout.
    dataStream.writeName(callType.getCommandName());
    if (callType.isNeedToPersistCommand()) {
      dataStream.writeName(stub.getCommand());
    }

    // This branch must match the one in deserialize: evaluated arguments are written as plain
    // names, otherwise each RStubName is written through RNameUtil.
    if (callType.isNeedEvaluatedArguments()) {
          final List<String> args = stub.getEvaluatedArguments();
        dataStream.writeVarInt(args.size());
        for (String arg : args) {
          dataStream.writeName(arg);
        }
    } else {
        final List<RStubName> args = stub.getArgumentsAsNames();
        dataStream.writeVarInt(args.size());
        for (RStubName arg : args) {
          RNameUtil.serialize(arg, dataStream);
        }
    }
  }

  @SuppressWarnings({"ConstantConditions"})
  @NotNull
  public StubType deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final String command = dataStream.readName().getString();
    final RubyCallType callType = RubyCallTypeRegistry.getInstance().findByPersistentId(command);

    // The extra command is read only when the found call type persists it, mirroring the
    // conditional write in serialize.
    final String persistedCommand = callType.isNeedToPersistCommand() ? dataStream.readName().getString() : null;

      // The count is read before the branch because both argument layouts begin with it.
      final int argsListSize = dataStream.readVarInt();

      List<RStubName> resultAsNamesArgsList = null;
      StringRefList resultEvaluatedArgsList = null;
      if (callType.isNeedEvaluatedArguments()) {
          // The count read above tells StringRefList how many entries to consume from the stream.
          resultEvaluatedArgsList = StringRefList.deserialize(dataStream, argsListSize);
      } else {
          resultAsNamesArgsList = new ArrayList<>();
          for (int i = 0; i < argsListSize; i++) {
              resultAsNamesArgsList.add(RNameUtil.deSerialize(dataStream));
          }
      }

      return createStub(parentStub, resultAsNamesArgsList, callType, persistedCommand, resultEvaluatedArgsList);
  }

  /**
   * Only calls whose type is persistent get a stub, so other calls stay out of the stub tree and
   * its indexes.
   */
  public boolean shouldCreateStub(ASTNode node) {
    final RubyCallType callType = RCallBaseUtil.getCallType(node);
    return callType.isPersistent();
  }

  public void indexStub(@NotNull StubType stub, @NotNull IndexSink sink) {
    // Indexing is left to the call type, so each kind of call chooses which index keys it records.
    stub.getCallType().indexStub(stub, sink);
  }
}
