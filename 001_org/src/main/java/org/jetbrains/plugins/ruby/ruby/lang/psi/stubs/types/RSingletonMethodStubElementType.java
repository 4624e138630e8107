/*
 * Builds, writes, reads and indexes stubs for singleton method definitions. createStub gathers the
 * method name, argument infos, a return type taken from the method's comment, help text and a
 * deprecated flag. serialize writes name, argument count and infos, help, deprecated flag and
 * return type in that order, and deserialize reads them back in exactly that order, so a new field
 * must be placed at the same position on both sides. createElement and createPsi make the PSI
 * object from an AST node or from a stub, and indexStub records the method's base name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RSingletonMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RSingletonMethodStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RSingletonMethodStubImpl;

public class RSingletonMethodStubElementType
        extends RubyStubElementType<RSingletonMethodStub, RSingletonMethod> {

    public RSingletonMethodStubElementType(@NonNls String name) {
        super(name);
    }

    public PsiElement createElement(ASTNode node) {
        return new RSingletonMethodImpl(node);
    }

    public RSingletonMethod createPsi(@NotNull RSingletonMethodStub stub) {
        return new RSingletonMethodImpl(stub);
    }

    public RSingletonMethodStub createStub(@NotNull RSingletonMethod method, StubElement parent) {
        final RName methodName = method.getMethodName();
        // A method without a name gives a null stub name here rather than failing.
        final RStubName stubName = methodName != null ? RNameUtil.createName(methodName) : null;
        List<ArgumentInfo> argInfos = method.getArgumentInfos();

        final RTypeComputable returnTypeInfo = method.getReturnTypeNameFromComment();
        // The return type is kept as the text of the computed type; when the comment gives none it
        // stays null.
        String returnType = returnTypeInfo != null ? returnTypeInfo.toString() : null;

        final boolean isDeprecated = method.isDeprecated();
        return new RSingletonMethodStubImpl(parent, stubName, argInfos, StringRef.fromString(returnType), RubyCommentsUtil.getPsiHelp(method), isDeprecated);
    }

    public void serialize(@NotNull RSingletonMethodStub stub,
                          @NotNull StubOutputStream dataStream) throws IOException {
        RNameUtil.serialize(stub.getStubName(), dataStream);
        final List<ArgumentInfo> argList = stub.getArgumentInfos();
        // The count is written before the entries so deserialize knows how many ArgumentInfo
        // records to read; a method with no arguments writes only 0.
        dataStream.writeVarInt(argList.size());
        for (ArgumentInfo argumentInfo : argList) {
            argumentInfo.serialize(dataStream);
        }
        // Help text sits between the argument list and the deprecated flag, where deserialize
        // calls readHelp.
        RHelpStub.Helper.writeHelp(stub, dataStream);

        final boolean isDeprecated = stub.isDeprecated();
        dataStream.writeBoolean(isDeprecated);
        // Return type is written last, matching the final readName in deserialize.
        dataStream.writeName(stub.getReturnType());
    }

    @NotNull
    public RSingletonMethodStub deserialize(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
        final RStubName stubName = RNameUtil.deSerialize(dataStream);
        // Reading follows serialize step by step: name, count, argument infos, help, deprecated
        // flag, return type.
        List<ArgumentInfo> argList = new ArrayList<ArgumentInfo>();
        int listSize = dataStream.readVarInt();
        for (int i = 0; i < listSize; i++) {
            argList.add(ArgumentInfo.deSerialize(dataStream));
        }
        String help = RHelpStub.Helper.readHelp(dataStream);
        boolean isDeprecated = dataStream.readBoolean();
        final StringRef returnType = dataStream.readName();

        return new RSingletonMethodStubImpl(parent, stubName, argList, returnType, help, isDeprecated);
    }

    public void indexStub(@NotNull RSingletonMethodStub stub, @NotNull IndexSink sink) {
        String name = stub.getStubName().getBaseName();
        // The same base name is recorded in both the symbol index and the method name index, so
        // either lookup finds this method.
        sink.occurrence(RubySymbolNameIndex.KEY, name);
        sink.occurrence(RubyMethodNameIndex.KEY, name);
    }
}
