package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.util.Consumer;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;
import lldbfrontend.LLDBFrontend;

import java.util.Map;

/**
 * The connection to the debugger front end: sends a request and hands the reply, built as the expected response
 * class, to the request's handler. The front end's events go to the listener given at connection.
 */
class LLDBTransport {
    private final LLDBFrontend frontend;

    LLDBTransport(LLDBFrontend frontend, java.util.function.BiConsumer<String, Map<String, Object>> eventListener) {
        this.frontend = frontend;
        frontend.setEventListener(eventListener);
    }

    <T extends Protocol.Response> void sendMessage(Protocol.CompositeRequest request, Class<T> responseClass, Consumer<T> handler) {
        handler.consume(sendMessageAndWaitForReply(request, responseClass));
    }

    <T extends Protocol.Response> T sendMessageAndWaitForReply(Protocol.CompositeRequest request, Class<T> responseClass) {
        Map<String, Object> reply = frontend.handle(request.getName(), request.getFields());
        try {
            return responseClass.getConstructor(Map.class).newInstance(reply);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the reply to " + request, e);
        }
    }
}
