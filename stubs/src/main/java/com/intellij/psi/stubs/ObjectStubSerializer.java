// Stand-in of the host platform: writes, reads and indexes the stubs of one kind.
package com.intellij.psi.stubs;

import java.io.IOException;

public interface ObjectStubSerializer<T extends Stub, P extends Stub> {
    String getExternalId();

    void serialize(T stub, StubOutputStream dataStream) throws IOException;

    T deserialize(StubInputStream dataStream, P parentStub) throws IOException;

    void indexStub(T stub, IndexSink sink);
}
